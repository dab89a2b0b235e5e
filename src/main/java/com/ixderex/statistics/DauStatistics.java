/*
 * Builds a daily-active report that carries only its report type; it logs the type and finishes
 * the XML at once, with the from tag written.
 */
package com.ixderex.statistics;

public class DauStatistics extends StatisticsXmlBuilder {
    public DauStatistics(int reportType) {
        super(reportType);
        StatisticsLog.logInfo("DAUStatics", "DAUStatics, cmd = " + reportType);
        EndBuildXml(true);
    }

    @Override
    public void EndBuildXml(boolean writeFromTag) {
        super.EndBuildXml(writeFromTag);
    }

    @Override
    public void EndBuildXmlNotPush() {
        super.EndBuildXmlNotPush();
    }
}
