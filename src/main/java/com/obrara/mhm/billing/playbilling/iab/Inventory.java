package com.obrara.mhm.billing.playbilling.iab;

/**
 * The items an account owns, as InventoryListener hands them over.
 */
public class Inventory {
}
