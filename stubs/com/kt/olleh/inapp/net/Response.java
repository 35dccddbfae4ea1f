// Stand-in for the KT olleh market in-app purchase SDK (com.kt.olleh.inapp.net): a reply, a type only.
package com.kt.olleh.inapp.net;

public class Response {
}
