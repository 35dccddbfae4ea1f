/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package com.obrara.mhm.oauth;

class OAuthPlaceholder {

}
