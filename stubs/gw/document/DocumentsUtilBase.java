// Stand-in for the platform's document utilities: the name of the form part that carries an uploaded file.
package gw.document;

public class DocumentsUtilBase {
  public static String FileUploadFileContentParam() {
    return "fileContent";
  }
}
