/*
 * Applies an Ajax reply to an in-memory page according to the reply's MIME type. A JSON reply
 * either replaces listed target elements by id or attaches deferred child content to the page. An
 * HTML reply replaces the whole gw-body element. When validation is requested, the replaced
 * fragments are checked with a partial-page validator, and a failure becomes an
 * IllegalStateException. Any other MIME type discards the body and throws. After a successful
 * update, the page is checked for a non-displayable error.
 */
package com.elnovio.commons.smoketest.htmlpage;

import com.google.common.collect.ImmutableMap;
import com.elnovio.commons.smoketest.validation.Validator;
import com.elnovio.commons.smoketest.validation.ValidatorFactory;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmokeTestAjaxResponseParser implements ISmokeTestAjaxResponseParser {

    @Override
    public void parseResponse(SmokeTestResponse response, SmokeTestPage page, boolean validateHtml) throws IOException {
        String mimeType = response.mimeType();
        // Uses exact string equality, so only these two literal values are handled. Anything else,
        // including a type with extra parameters, goes to the error branch.
        if (mimeType.equals("application/json")) {
            applyTargetedChanges(response.bodyAsString(), page, validateHtml);
        } else if (mimeType.equals("text/html")){
            replaceBody(response.bodyAsString(), page, validateHtml);
        } else {
            response.discardBody();
            throw new UnsupportedOperationException("Ajax response parser cannot handle response of type " + mimeType);
        }
        // Runs only after a successful update; any exception above skips this check.
        page.checkForNonDisplayableError();
    }

    private void applyTargetedChanges(String responseBody, SmokeTestPage page, boolean validateHtml){
        JSONObject responseObject = new JSONObject(responseBody);
        // "targets" takes priority, so a reply that has both shapes is treated as a target
        // replacement. A reply with neither shape, or with only one of deferredTarget and
        // childContent, is rejected with the whole body in the message.
        if (responseObject.has("targets")) {
            replaceTargets(responseObject, page, validateHtml);
        } else if (responseObject.has("deferredTarget") && responseObject.has("childContent")){
            applyDeferredTarget(responseObject, page, validateHtml);
        }
        else {
            throw new IllegalArgumentException("Unable to apply server response: " + responseBody);
        }
    }

    private void applyDeferredTarget(JSONObject responseObject, SmokeTestPage page, boolean validateHtml) {
        // Deferred child content is added without HTML validation, whatever validateHtml says.
        String deferredTarget = responseObject.getString("deferredTarget");
        String childContent = responseObject.getString("childContent");
        page.addDeferredChildren(deferredTarget, childContent);
    }

    private void replaceTargets(JSONObject responseObject, SmokeTestPage page, boolean validateHtml) {
        JSONArray targets = responseObject.getJSONArray("targets");
        int targetCount = targets.length();
        ImmutableMap.Builder<String,String> mapBuilder = ImmutableMap.builder();
        // Each target is recorded and applied to the page at once, in array order. The page is
        // therefore already changed when validation runs, and a validation failure leaves it
        // updated. If two targets share an id, both are applied, but build() throws on the
        // duplicate key when validation is on.
        for (int i = 0; i < targetCount; i++) {
            JSONObject idPlusContent = targets.getJSONObject(i);
            mapBuilder.put(idPlusContent.getString("id"), idPlusContent.getString("content"));
            page.replaceHtmlById(idPlusContent.getString("id"), idPlusContent.getString("content"));
        }
        if (validateHtml) {
            ValidatorFactory validatorFactory = ValidatorFactory.INSTANCE.get();
            Validator.ValidationResult result = validatorFactory.forPartials(page.getSource(), mapBuilder.build()).validate();
            assertPassingResult(page, result);
        }
    }

    private void replaceBody(String html, SmokeTestPage page, boolean validateHtml) {
        // Unlike target replacement, the new body is validated before it is applied, so invalid
        // HTML leaves the page untouched.
        if (validateHtml) {
            ValidatorFactory validatorFactory = ValidatorFactory.INSTANCE.get();
            Validator.ValidationResult result = validatorFactory.forPartials(page.getSource(), ImmutableMap.of("gw-body", html)).validate();
            if (!result.isValid()) {
                throw new IllegalStateException("Invalid HTML when refreshing page " + page.getPageName() + "\n" + result.toString());
            }
        }
        page.replaceHtmlById("gw-body", html);
    }

    private void assertPassingResult(SmokeTestPage page, Validator.ValidationResult result) {
        if (!result.isValid()){
            // The message is the page name, a blank line, then the validator's own error listing.
            StringBuilder errorMessage = new StringBuilder("HTML Validation Errors found when updating page: ").append(page.getPageName());
            errorMessage.append("\n\n");
            result.appendTo(errorMessage);
            throw new IllegalStateException(errorMessage.toString());
        }
    }
}
