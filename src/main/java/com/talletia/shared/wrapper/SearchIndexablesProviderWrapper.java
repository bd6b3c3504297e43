package com.talletia.shared.wrapper;

import android.provider.SearchIndexablesProvider;

/**
 * Pass-through to the hidden framework search provider; subclasses answer its queries.
 */
public abstract class SearchIndexablesProviderWrapper extends SearchIndexablesProvider {
}
