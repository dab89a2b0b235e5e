/*
 * Builds the report document: an XML declaration and a request element carrying the version, with
 * the records placed inside unchanged.
 */
package com.ixderex.statistics;

/**
 * Wraps the "<item .../>" records of one batch into the report request document.
 */
public class XmlPacker {

    /**
     * @param records one or more "<item .../>" elements, as StatisticsXmlBuilder writes them
     * @param version the number the records were stored under (the SDK version)
     */
    public static String getXmlPack(String records, int version) {
        // Records are neither escaped nor separated, so they must be well-formed XML and end with
        // their own line break if one is wanted.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<request version=\"" + version + "\">\r\n"
                + records + "</request>";
    }
}
