/*
 * Checks on two inputs that MetadataCleaner splits "Artist - Title" at the dash and drops
 * "(Official Video)" and "HD", while a plain title like "Mellow" stays whole.
 */
package com.prironia.app.dtfix.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MetadataCleanerTest {

    @Test
    public void dropsNoiseWordsButNotWordsContainingThem() {
        MetadataCleaner.CleanMetadata m = MetadataCleaner.INSTANCE.clean("Los Faros - Alive (Official Video) HD", null);
        assertEquals("Los Faros", m.getArtist());
        assertEquals("Alive", m.getTitle());
        assertEquals("Mellow", MetadataCleaner.INSTANCE.clean("Ritmo del Sur - Mellow", null).getTitle());
    }
}
