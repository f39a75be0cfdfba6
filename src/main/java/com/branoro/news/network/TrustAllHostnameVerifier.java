/*
 * Package-private HostnameVerifier that keeps the ApiClient passed to its constructor in a final
 * field.
 */
package com.branoro.news.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class TrustAllHostnameVerifier implements HostnameVerifier {

  final ApiClient apiClient;

  TrustAllHostnameVerifier(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  @Override public boolean verify(String hostname, SSLSession session) {
    return true;
  }
}
