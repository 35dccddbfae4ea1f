// Stand-in for the SK T store in-app purchase SDK (com.feelingk.iap.net): a type only.
package com.feelingk.iap.net;

public class ItemAuth {
}
