package org.talend.transform.runtime.api;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * The status of a map run on the map engine. It stands for the status of the engine's current run
 * of the map, which the engine may replace when the run starts (a stream is run when it is read),
 * so every call goes to the status it holds at that time.
 */
public class ExecutionStatus implements MapExecutionStatus {

   private volatile MapExecutionStatus _status = new org.talend.transform.runtime.lib.ExecutionStatus();

   /**
    * @param status the status of the run this status now stands for
    */
   void setStatus(MapExecutionStatus status) {
      _status = status;
   }

   @Override
   public StatusItem addItem(SeverityLevel severityLevel, int code) {
      return _status.addItem(severityLevel, code);
   }

   @Override
   public StatusItem addItem(SeverityLevel severityLevel, int code, Throwable exception) {
      return _status.addItem(severityLevel, code, exception);
   }

   @Override
   public StatusItem createStatusItem(SeverityLevel severityLevel, int code) {
      return _status.createStatusItem(severityLevel, code);
   }

   @Override
   public List<StatusItem> getStatusItems() {
      return _status.getStatusItems();
   }

   @Override
   public SeverityLevel getHighestSeverityLevel() {
      return _status.getHighestSeverityLevel();
   }

   @Override
   public int getOverallSeverity() {
      return _status.getOverallSeverity();
   }

   @Override
   public void exportToXml(Writer writer) throws IOException {
      _status.exportToXml(writer);
   }

   @Override
   public boolean isOK() {
      return _status.isOK();
   }

   @Override
   public String toString() {
      return _status.toString();
   }
}
