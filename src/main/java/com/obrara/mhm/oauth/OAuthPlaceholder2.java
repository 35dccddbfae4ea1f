package com.obrara.mhm.oauth;

/**
 * Declares no fields or methods.
 */
class OAuthPlaceholder2 {
}
