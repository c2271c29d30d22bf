/*
 * Serves three web requests for station reports, all answered as JSON: the current task status
 * from the BSegManBacnet service, the contents of the last report file, and a request to start a
 * new report job. Starting a report deletes report.json in the station home, records the type and
 * a progress of 0 on the service, and submits the matching job to the job service under the
 * requesting user. The report request streams whatever report.json holds, or an error object when
 * the file cannot be read.
 */
package com.belvanor.util;

import com.belvanor.jobs.BAuditReportJob;
import com.belvanor.jobs.BBacnetExportReportJob;
import com.belvanor.jobs.BGroupsAndSchedulesReportJob;
import com.belvanor.jobs.BHealthReportJob;
import com.belvanor.jobs.BRoomsReportJob;
import com.belvanor.jobs.BSegmanSettingsReportJob;
import com.belvanor.service.BSegManBacnet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.baja.job.BJobService;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Sys;
import javax.baja.web.WebOp;

import org.json.JSONObject;

public class SegmanReports {

    public static void segman2ReportStatus(WebOp op) throws IOException, ParseException {
        op.setContentType("application/json");
        PrintWriter out = op.getWriter();

        // The status object is printed with an indent of 3 spaces per level.
        out.println(BSegManBacnet.findService().getSegManTaskStatus().toString(3));

        out.flush();
        out.close();
    }

    public static void segman2Report(WebOp op) throws IOException, ParseException {
        op.setContentType("application/json");
        PrintWriter out = op.getWriter();

        try {
            
            OutputStream output = op.getOutputStream();
            // Copies the file's raw bytes in 4096-byte chunks straight to the response stream, so
            // the content is sent exactly as stored.
            FileInputStream fileInput = new FileInputStream(Sys.getStationHome().getCanonicalPath() + "/report.json");
            byte[] buffer = new byte[4096];
            int bytesRead = -1;

            while ((bytesRead = fileInput.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }

            fileInput.close();
            output.flush();
            output.close();
        } catch (Exception e) {
            JSONObject response = new JSONObject();
            response.put("error", "no data");
            out.println(response.toString(3));
        }

        out.flush();
        out.close();
    }

    public static void segman2ReportStart(WebOp op) throws Exception {
        op.setContentType("application/json");
        PrintWriter out = op.getWriter();

        // A missing type fails the request with an exception before any date is read.
        String type = op.getRequest().getParameter("type");

        if (type == null) {
            throw new IllegalArgumentException("missing parameter type");
        }

        JSONObject response = new JSONObject();
        String from = op.getRequest().getParameter("from");
        String to = op.getRequest().getParameter("until");
        // The from and until values are cut at fixed positions 0-2, 3-5 and 6-10 and joined with
        // dashes, so each must be at least 10 characters in month, day, year order, with any
        // one-character separators; the third string of each group holds the full MM-dd-yyyy text.
        String newMM = from.substring(0, 2);
        String newDD = newMM + "-" + from.substring(3, 5);
        String newYYYY = newDD + "-" + from.substring(6, 10);
        String endMM = to.substring(0, 2);
        String endDD = endMM + "-" + to.substring(3, 5);
        String endYYYY = endDD + "-" + to.substring(6, 10);
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
        Date startDate = null;
        Date endDate = null;
        // A parse failure leaves a date null and sets "Invalid date!", which the checks below
        // overwrite, since put replaces the value stored under the same key.
        try {
            startDate = df.parse(newYYYY);
            endDate = df.parse(endYYYY);
        } catch (Exception e) {
            e.printStackTrace();
            response.put("error", "Invalid date!");
        }

        // A running report takes priority: the request is refused with no change to the type, the
        // progress or the file.
        if (BSegManBacnet.findService().isReportRunning()) {
            response.put("error", "Report already running.");
        } else {
            // An end before the start is refused, while equal start and end dates are accepted.
            if (startDate == null || endDate == null || endDate.before(startDate)) {
                response.remove("success");
                response.put("error", "Invalid report date range!");
            } else {

                String reportFilePath = Sys.getStationHome().getCanonicalPath() + "/" + "report.json";
                File reportFile = new File(reportFilePath);

                // The old report is removed before the new job is queued, so segman2Report answers
                // with "no data" from here until a new report.json exists.
                reportFile.delete();

                BSegManBacnet.findService().setReportType(type);
                BSegManBacnet.findService().setReportProgress(0);

                response.put("success", type + " report has been started!");

                // Type names match case-insensitively, and only the audit job receives the date
                // range, as the MM-dd-yyyy strings built above.
                if (type.equalsIgnoreCase("audit")) {
                    BJobService.getService().submit( new BAuditReportJob(newYYYY, endYYYY), new BasicContext(op.getUser()));
                } else if (type.equalsIgnoreCase("health")) {
                    BJobService.getService().submit( new BHealthReportJob(), new BasicContext(op.getUser()));
                } else if (type.equalsIgnoreCase("segmanSettings")) {
                    BJobService.getService().submit( new BSegmanSettingsReportJob(), new BasicContext(op.getUser()));
                } else if (type.equalsIgnoreCase("groupsAndSchedules")) {
                    BJobService.getService().submit( new BGroupsAndSchedulesReportJob(), new BasicContext(op.getUser()));
                } else if (type.equalsIgnoreCase("bacnetExport")) {
                    BJobService.getService().submit( new BBacnetExportReportJob(), new BasicContext(op.getUser()));
                } else if (type.equalsIgnoreCase("rooms")) {
                    BJobService.getService().submit( new BRoomsReportJob(), new BasicContext(op.getUser()));
                } else {
                    // An unknown type is reported as an error and the progress is set to -1, after
                    // the old report.json has already been deleted.
                    response.remove("success");
                    response.put("error", "Invalid report type specified!");
                    BSegManBacnet.findService().setReportProgress(-1);
                }
            }
        }

        out.println(response.toString(3));
    }
}
