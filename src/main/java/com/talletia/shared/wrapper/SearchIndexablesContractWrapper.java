/*
 * Puts three column-name arrays of the framework contract into public static fields. The fields
 * hold the same array objects, not copies, so changing an element changes the contract's array.
 */
package com.talletia.shared.wrapper;

import android.provider.SearchIndexablesContract;

/**
 * Column sets of the hidden framework search contract.
 */
public class SearchIndexablesContractWrapper {
    public static final String[] INDEXABLES_RAW_COLUMNS =
            SearchIndexablesContract.INDEXABLES_RAW_COLUMNS;
    public static final String[] INDEXABLES_XML_RES_COLUMNS =
            SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS;
    public static final String[] NON_INDEXABLES_KEYS_COLUMNS =
            SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS;
}
