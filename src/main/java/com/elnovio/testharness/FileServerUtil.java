package com.elnovio.testharness;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * This is to provide a way for a test having access to the files in repository to get a file from repository.
 */
public class FileServerUtil {

  /**
   * NT credentials are registered below for every scope and also for the NTLM scheme.
   */
  private static final Credentials CREDENTIALS = new NTCredentials("Testharness", "<password>", "test-machine", "EXAMPLEDOMAIN");

  private final CloseableHttpClient _httpClient;
  private final HttpClientContext _httpClientContext;

  public FileServerUtil() {
    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
    credentialsProvider.setCredentials(AuthScope.ANY, CREDENTIALS);
    credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, "NTLM"), CREDENTIALS);
    _httpClientContext = HttpClientContext.create();
    _httpClientContext.setCredentialsProvider(credentialsProvider);
    _httpClient = HttpClients.createDefault();
  }

  /**
   *
   * Method to get repository file using url path.
   * @param relativePath The relative path.
   * @return the response, with the status and the file; the caller closes it.
   * @throws Exception
   */
  public CloseableHttpResponse executeGetMethod(String relativePath) throws Exception {
    HttpGet get = new HttpGet("http://files.example/network/" + relativePath);
    return _httpClient.execute(get, _httpClientContext);
  }
}
