/*
 * Package-private HostnameVerifier that keeps the ApiClient passed to its constructor in a final
 * field.
 */
package com.branoro.news.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class PermissiveHostnameVerifier implements HostnameVerifier {

  final ApiClient apiClient;

  PermissiveHostnameVerifier(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  @Override public boolean verify(String hostname, SSLSession session) {
    return true;
  }
}
