package net.torvaria.emp.ZipLogFiles;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * Zip client log files. Caution staging directory will be deleted and recreated
 * to be used for this purpose.
 *
 */
public class ZipLogFiles {

  /* Folder and file names use for zip */
  private static final String FOLDER_NAME = "/EMP";
  private static final String FILE_NAME = "IMC_LOG.zip";

  /* Staging folder for temporary use during zipping process */
  private static final String EMP_TMP_LOG = "/EmpCytetorLog";

  /* Instance */
  private static ZipLogFiles sInstance;

  /**
   * Returns singleton instance.
   *
   * @return <code>ZipLogFiles</code>
   */
  public static ZipLogFiles getInstance() {
    if (sInstance == null) {
      sInstance = new ZipLogFiles();
    }
    return sInstance;
  }

  private ZipLogFiles() {
  }

  /**
   * Gather all files starting with the given prefix to a staging area and zips
   * all files to create a single zip file.
   * 
   * @param filePrefix
   *          prefix to the files to localize
   */
  public boolean zip(String filePrefix) {
    String targetLocationForZippedFiles = null;
    String clientLogRootPrefix = Environment.getExternalStorageDirectory().getPath() + "/cytetor/log";
    File clientLogRootDirectory = null;
    File empTmpLog = null;
    String sourceLocationForZippedFiles = Environment.getExternalStorageDirectory().getPath() + EMP_TMP_LOG;
    String logPrefix = filePrefix;

    empTmpLog = new File(sourceLocationForZippedFiles);
    if (empTmpLog.exists()) {
      try {
        FileUtils.deleteDirectory(empTmpLog);
        empTmpLog.mkdir();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      empTmpLog.mkdir();
    }

    clientLogRootDirectory = new File(clientLogRootPrefix);
    if (clientLogRootDirectory.exists() && clientLogRootDirectory.isDirectory()) {
      File[] clientLogFiles = clientLogRootDirectory.listFiles((FileFilter) new WildcardFileFilter(logPrefix + "*"));

      for (File clientLog : clientLogFiles) {

        try {
          FileUtils.copyFile(clientLog,
              new File(sourceLocationForZippedFiles + "/" + clientLog.getName()));
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    clientLogRootDirectory = new File(clientLogRootPrefix);
    if (clientLogRootDirectory.exists()) {

      targetLocationForZippedFiles = Environment.getExternalStorageDirectory().getPath() + FOLDER_NAME;

      return ZipHelper.zipFileAtPath(sourceLocationForZippedFiles,
          targetLocationForZippedFiles, FILE_NAME);
    } else {
      return false;
    }
  }

  /**
   * Returns the zip file
   * 
   * @return zip file.
   */
  public File getZipFile() {
    String targetLocationForZippedFiles = Environment.getExternalStorageDirectory().getPath() + FOLDER_NAME;
    File zipFile = new File(targetLocationForZippedFiles, FILE_NAME);
    if (zipFile.exists()) {
      return zipFile;
    } else {
      return null;
    }
  }
}
