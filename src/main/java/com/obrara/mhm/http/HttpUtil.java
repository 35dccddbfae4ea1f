/*
 * Declares a package-private class HttpUtil with no fields or methods.
 */
package com.obrara.mhm.http;

class HttpUtil {
  
    
}
