/*
 * Builds a report of the given type that carries two integers and two strings under the int1,
 * int2, string1 and string2 keys, and finishes the XML at once.
 */
package com.ixderex.statistics;

public class GenericStatistics extends StatisticsXmlBuilder {
    private final String int1Key    = "int1";
    private final String int2Key    = "int2";
    private final String int3Key    = "int3";

    private final String string1Key = "string1";
    private final String string2Key = "string2";

    public GenericStatistics(int reportType, int int1, String string1, int int2, String string2) {
        super(reportType);
        addValue(int1Key, int1);
        addValue(int2Key, int2);
        addValue(string1Key, string1);
        addValue(string2Key, string2, true);
        EndBuildXml(true);
    }
}
