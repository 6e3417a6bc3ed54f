package de.belsarex.nlc21cm21.database;

import de.belsarex.nlc21cm21.objects.Report;

import java.util.List;

/**
 * Storage operations for the reports of the social list.
 */
public interface ReportDao {

    void insertReportList(Report[] reports);

    void deleteAllReports();

    /**
     * Each stored type once.
     */
    List<String> getReportTypes();

    List<Report> getReportsByType(String type);

    Report getReportByID(String id);
}
