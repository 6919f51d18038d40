/*
 * Holds shared constants for smoke test page handling and a table that maps old menu link ids to
 * their new ids. Each id is a colon-separated path whose middle segment is MENU_LINKS. The table
 * is a static, mutable HashMap filled once by the static initializer when the class loads. Lookups
 * of ids not listed return null.
 */
package com.elnovio.commons.smoketest;

import java.util.HashMap;

class PageInfo {

  /**
   * The prefix is seven characters long, so any text after it starts at index 7.
   */
  static final String REGEX_PREFIX = "regexp:";

  // Start of a javascript redirect tag sent by the server.
  static final String REDIRECT_START = "<script>window.location.href";

  /**
   * Page name compared against the current page to detect the login screen.
   */
  static final String LOGIN_PAGE_NAME = "Login";

  /**
   * Ten-character prefix.
   */
  static final String TV_FOLDER = "tv_folder_";

  /**
   * Matches the middle segment of every key and value in oldToNewIdMap.
   */
  static final String MENU_LINKS = "MenuLinks";

  /**
   * Values are arrays because one old id can map to several new locations; only the ClaimSearch
   * entry has two. The field is neither final nor synchronized, and the same instance is shared by
   * all callers.
   */
  static HashMap<String, String[]> oldToNewIdMap = new HashMap<String, String[]>();

  static {

    // Maps old menu link ids to their new locations.
    oldToNewIdMap.put(
        "ImportExport:MenuLinks:ImportExport_ExportData",
        new String[] { "Admin:MenuLinks:Admin_ImportExport:ImportExport_ExportData" });
    // New ids follow one pattern: old "G:MenuLinks:L" becomes "T:MenuLinks:T_G:L", where T is the
    // top-level tab. For example, the group ClaimFinancialsGroup is placed under tab Claim as
    // "Claim:MenuLinks:Claim_ClaimFinancialsGroup:...".
    oldToNewIdMap.put(
        "ClaimFinancialsGroup:MenuLinks:ClaimFinancialsGroup_ClaimFinancialsChecks",
        new String[] { "Claim:MenuLinks:Claim_ClaimFinancialsGroup:ClaimFinancialsGroup_ClaimFinancialsChecks" });
    oldToNewIdMap.put(
        "ClaimFinancialsGroup:MenuLinks:ClaimFinancialsGroup_ClaimFinancialsSummary",
        new String[] { "Claim:MenuLinks:Claim_ClaimFinancialsGroup:ClaimFinancialsGroup_ClaimFinancialsSummary" });
    oldToNewIdMap.put(
        "ClaimFinancialsGroup:MenuLinks:ClaimFinancialsGroup_ClaimFinancialsTransactions",
        new String[] { "Claim:MenuLinks:Claim_ClaimFinancialsGroup:ClaimFinancialsGroup_ClaimFinancialsTransactions" });
    // The trailing comma in the array initializer is legal Java and still yields one element.
    oldToNewIdMap.put(
        "ClaimLossDetailsGroup:MenuLinks:ClaimLossDetailsGroup_ClaimAssociations",
        new String[] { "Claim:MenuLinks:Claim_ClaimLossDetailsGroup:ClaimLossDetailsGroup_ClaimAssociations",
            });
    oldToNewIdMap.put(
        "ClaimLossDetailsGroup:MenuLinks:ClaimLossDetailsGroup_SIDetails",
        new String[] { "Claim:MenuLinks:Claim_ClaimLossDetailsGroup:ClaimLossDetailsGroup_SIDetails",
            });
    oldToNewIdMap.put(
        "ClaimPartiesGroup:MenuLinks:ClaimPartiesGroup_ClaimUsers",
        new String[] { "Claim:MenuLinks:Claim_ClaimPartiesGroup:ClaimPartiesGroup_ClaimUsers" });
    oldToNewIdMap.put(
        "ClaimPlanOfActionGroup:MenuLinks:ClaimPlanOfActionGroup_ClaimNegotiations",
        new String[] { "Claim:MenuLinks:Claim_ClaimPlanOfActionGroup:ClaimPlanOfActionGroup_ClaimNegotiations" });
    oldToNewIdMap.put(
        "ClaimPolicyGroup:MenuLinks:ClaimPolicyGroup_ClaimPolicyAggregateLimits",
        new String[] { "Claim:MenuLinks:Claim_ClaimPolicyGroup:ClaimPolicyGroup_ClaimPolicyAggregateLimits" });
    oldToNewIdMap.put(
        "ClaimPolicyGroup:MenuLinks:ClaimPolicyGroup_ClaimPolicyEndorsements",
        new String[] { "Claim:MenuLinks:Claim_ClaimPolicyGroup:ClaimPolicyGroup_ClaimPolicyEndorsements" });
    oldToNewIdMap.put(
        "ClaimPolicyGroup:MenuLinks:ClaimPolicyGroup_ClaimPolicyGeneral",
        new String[] { "Claim:MenuLinks:Claim_ClaimPolicyGroup:ClaimPolicyGroup_ClaimPolicyGeneral" });
    oldToNewIdMap.put(
        "ClaimPolicyGroup:MenuLinks:ClaimPolicyGroup_ClaimPolicyLocations",
        new String[] { "Claim:MenuLinks:Claim_ClaimPolicyGroup:ClaimPolicyGroup_ClaimPolicyLocations" });
    oldToNewIdMap.put(
        "ClaimPolicyGroup:MenuLinks:ClaimPolicyGroup_ClaimPolicyStatCodes",
        new String[] { "Claim:MenuLinks:Claim_ClaimPolicyGroup:ClaimPolicyGroup_ClaimPolicyStatCodes" });
    oldToNewIdMap.put(
        "ClaimPolicyGroup:MenuLinks:ClaimPolicyGroup_ClaimPolicyVehicles",
        new String[] { "Claim:MenuLinks:Claim_ClaimPolicyGroup:ClaimPolicyGroup_ClaimPolicyVehicles" });
    // The identifier ClaimSearchesGroup_ClaimSearch is used both as the search in the claim menu and in the search tab.
    oldToNewIdMap.put(
        "ClaimSearchesGroup:MenuLinks:ClaimSearchesGroup_ClaimSearch",
        new String[] { 
            "Claim:MenuLinks:Claim_ClaimSearchesGroup:ClaimSearchesGroup_ClaimSearch",
            "Search:MenuLinks:Search_ClaimSearchesGroup:ClaimSearchesGroup_ClaimSearch" });
    // Unlike ClaimSearch, this entry moves only to the Search tab.
    oldToNewIdMap.put(
        "ClaimSearchesGroup:MenuLinks:ClaimSearchesGroup_SimpleClaimSearch",
        new String[] { "Search:MenuLinks:Search_ClaimSearchesGroup:ClaimSearchesGroup_SimpleClaimSearch" });
    oldToNewIdMap.put(
        "ClaimSnapshotGroup:MenuLinks:ClaimSnapshotGroup_ClaimSnapshotDocuments",
        new String[] { "Claim:MenuLinks:Claim_ClaimSnapshotGroup:ClaimSnapshotGroup_ClaimSnapshotDocuments" });
    oldToNewIdMap.put(
        "ClaimSnapshotGroup:MenuLinks:ClaimSnapshotGroup_ClaimSnapshotExposures",
        new String[] { "Claim:MenuLinks:Claim_ClaimSnapshotGroup:ClaimSnapshotGroup_ClaimSnapshotExposures" });
    oldToNewIdMap.put(
        "ClaimSnapshotGroup:MenuLinks:ClaimSnapshotGroup_ClaimSnapshotExtraFields",
        new String[] { "Claim:MenuLinks:Claim_ClaimSnapshotGroup:ClaimSnapshotGroup_ClaimSnapshotExtraFields" });
    oldToNewIdMap.put(
        "ClaimSnapshotGroup:MenuLinks:ClaimSnapshotGroup_ClaimSnapshotNotes",
        new String[] { "Claim:MenuLinks:Claim_ClaimSnapshotGroup:ClaimSnapshotGroup_ClaimSnapshotNotes" });
    oldToNewIdMap.put(
        "ClaimSnapshotGroup:MenuLinks:ClaimSnapshotGroup_ClaimSnapshotPartiesInvolved",
        new String[] { "Claim:MenuLinks:Claim_ClaimSnapshotGroup:ClaimSnapshotGroup_ClaimSnapshotPartiesInvolved" });
    oldToNewIdMap.put(
        "ClaimSnapshotGroup:MenuLinks:ClaimSnapshotGroup_ClaimSnapshotPolicy",
        new String[] { "Claim:MenuLinks:Claim_ClaimSnapshotGroup:ClaimSnapshotGroup_ClaimSnapshotPolicy" });
    // Last entry; lookups depend on exact string matches, so a new location needs its own put
    // here.
    oldToNewIdMap.put(
        "ClaimSummaryGroup:MenuLinks:ClaimSummaryGroup_ClaimStatus",
        new String[] { "Claim:MenuLinks:Claim_ClaimSummaryGroup:ClaimSummaryGroup_ClaimStatus" });
  }
}
