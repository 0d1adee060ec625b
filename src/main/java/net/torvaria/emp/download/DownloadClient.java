package net.torvaria.emp.download;

import java.io.IOException;

import net.torvaria.emp.Exceptions.EMPInvocationError;
import net.torvaria.emp.JsonRestClient;
import net.torvaria.emp.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadClient {
  JsonRestClient client;

  public DownloadClient(JsonRestClient client) {
    this.client = client;
  }

  /**
   * Sends status update to the server.
   * @param assetId The id of the asset that should be updated.
   * @param status new status.
   * @throws IOException if the server-side update request fails because of network issues
   */
  private boolean notifyAssetStatus(String assetId, String status) throws IOException
  {
    Logging.i(String.format("Set download status of asset %s to %s", assetId, status));
    try {
      JSONObject send = new JSONObject();
      send.put("assetId", assetId);
      send.put("downloadStatus", status);

      client.put("/download/status", send);
      return true;
    } catch (JSONException e) {
      throw new IOException("Error while preparing server call: " + e.getMessage());
    } catch (EMPInvocationError e) {
      //Server doesn't want this request for the moment. Fail gracefully
      Logging.i("Server did not accept request: " + e.getMessage());
      return false;
    }
  }

  /**
   * Tries to notify server that the asset is no longer available
   * @param assetId the id of the deleted asset
   */
  public boolean notifyAssetDeleted(String assetId) throws IOException
  {
    return notifyAssetStatus(assetId, "DELETED");
  }

  /**
   * Tries to notify server that the asset has been downloaded successfully
   * @param assetId the id of the downloaded asset
   */
  public boolean notifyDownloadCompleted(String assetId) throws IOException
  {
    return notifyAssetStatus(assetId, "COMPLETED");
  }

  /**
   * Informs server on interrupted download.
   * @param assetId the id of the interrupted asset
   */
  public boolean notifyDownloadInterrupted(String assetId) throws IOException
  {
    return notifyAssetStatus(assetId, "INTERRPUPTED");
  }

  public boolean notifyDownloadFailed(String assetId) throws IOException
  {
    return notifyAssetStatus(assetId, "FAILED");
  }


  /**
   * Sends request to the server and returns the response.
   * @return JSONObject containing all available downloads
   */
  public JSONObject getDownloadEntitlements() {
    try {
      JSONObject serverResponse = client.post("/download", null);
      Logging.d(serverResponse.toString());
      return serverResponse;
    } catch (Exception e) {
      Logging.e("Error retrieving download entitlements: " + e.getMessage());
    }

    return null;
  }
}
