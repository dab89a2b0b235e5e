/*
 * A SearchResult built with null, for replies to a lookup by title and artist name.
 */
package com.ixderex.music.model;

/**
 * Result of a song looked up by its title and artist name (getItemInfoByName); the reply has the
 * search shape, response{numFound, docs}.
 */
public class SearchResultByName extends SearchResult {

    public SearchResultByName() {
        super(null);
    }
}
