/*
 * Turns a download-entitlement JSON object from the server into a DeviceDownloads, but only after
 * checking an RSA signature. The constructor builds a public key from two decimal strings.
 * parseAndValidateDeviceDownloads takes the MD5 hex of the downloadsString field and passes it,
 * together with downloadsSignature, to verify. Only if that succeeds does it parse downloadsString
 * as a JSON array of assetId/expires objects. A bad key, a failed signature, malformed JSON or an
 * unparsable date each give null instead of an exception.
 */
package net.torvaria.emp.download;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.util.ArrayList;

import net.torvaria.emp.util.Logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceDownloadsParser {
  public static final String METHOD_MD5 = "MD5";
  public static final String METHOD_RSA = "RSA";
  public static final String METHOD_SHA1_RSA = "SHA1withRSA";

  public class JsonTags {
    public static final String DOWNLOADS_STRING = "downloadsString";
    public static final String DEVICE_ID = "deviceId";
    public static final String ASSET_ID = "assetId";
    public static final String EXPIRES = "expires";
    public static final String SIGNATURE = "downloadsSignature";
  }

  DateTimeParser dtParser = new DateTimeParser();
  private PublicKey signatureKey;

  public DeviceDownloadsParser(String pk, String modulo) {
    try {
      KeyFactory kf = KeyFactory.getInstance("RSA");
      // If key creation fails, signatureKey stays null, initVerify then throws inside verify, and
      // every validation returns false.
      signatureKey = kf.generatePublic(new RSAPublicKeySpec(new BigInteger(pk), new BigInteger(modulo)));
    } catch (Exception e) {
      Logging.e("Unable to create Public key: " + pk + " " + modulo, e);
    }
  }

  public boolean verify(String message, String base64Signature) {
    try {
      // The message text is Base64-decoded rather than used as raw bytes, so the bytes checked
      // against the signature are whatever that decoding produces.
      byte[] messageBytes = Base64.decode(message, Base64.DEFAULT);
      byte[] signature = Base64.decode(base64Signature, Base64.DEFAULT);
      Signature publicSignature = Signature.getInstance(METHOD_SHA1_RSA);
      publicSignature.initVerify(signatureKey);
      publicSignature.update(messageBytes);
      return publicSignature.verify(signature);
    } catch (Exception e) {
      return false;
    }
  }

  public EntitledAsset parseEntitledAsset(JSONObject entry) throws JSONException, ParseException {
    String assetId = entry.getString(JsonTags.ASSET_ID);
    String sExpires = entry.getString(JsonTags.EXPIRES);
    long expires = dtParser.parseUtcDateTime(sExpires);
    return new EntitledAsset(assetId, expires);
  }

  /**
   * timeStamp is passed unchanged to DeviceDownloads, where 0 is replaced by the current time.
   */
  public DeviceDownloads parseAndValidateDeviceDownloads(JSONObject jobject, long timeStamp) {
    try {
      // A missing downloadsString or downloadsSignature field throws JSONException, which is
      // caught below and turned into null.
      String actualMd5 = calculateMd5(jobject.getString(JsonTags.DOWNLOADS_STRING));
      if (verify(actualMd5, jobject.getString(JsonTags.SIGNATURE))) {
        return getDeviceDownloads(jobject, timeStamp);
      } else {
        return null;
      }
    } catch (Exception e) {
      Logging.e("Unable to parse/validate json", e);
      return null;
    }
  }

  private DeviceDownloads getDeviceDownloads(JSONObject jobject, long timeStamp) throws JSONException, ParseException {
    String downloadsString = jobject.getString(JsonTags.DOWNLOADS_STRING);
    String deviceId = jobject.getString(JsonTags.DEVICE_ID);
    ArrayList<EntitledAsset> entitledAssets = new ArrayList<EntitledAsset>();

    // downloadsString is itself the text of a JSON array, and it is parsed only here, after
    // verification has passed.
    JSONArray array = new JSONArray(downloadsString);
    for (int i = 0; i < array.length(); i++) {
      JSONObject entry = array.getJSONObject(i);
      EntitledAsset asset = parseEntitledAsset(entry);
      entitledAssets.add(asset);
    }
    return new DeviceDownloads(deviceId, entitledAssets, timeStamp);
  }

  public static String calculateMd5(String input) {
    String result = "";
    try {
      MessageDigest digest = MessageDigest.getInstance(METHOD_MD5);
      // getBytes uses the platform default charset, so non-ASCII input hashes according to that
      // charset.
      digest.update(input.getBytes());
      byte messageDigest[] = digest.digest();

      for (int i = 0; i < messageDigest.length; i++) {
        // %x on a Byte adds 256 to negative values, so byte -1 prints as "ff" and the 16-byte
        // digest always gives 32 lowercase hex characters.
        String h = String.format("%02x", messageDigest[i]);
        result += h;
      }
    } catch (Exception e) {
      Logging.e("Md5 calculation failed: " + input, e);
    }
    return result;
  }

  /**
   * Returns null both when the response is not valid JSON and when the key is missing.
   */
  public static String getString(String response, String key) {
    String result;
    try {
      result = new JSONObject(response).getString(key);
    } catch (JSONException e) {
      Logging.e("Unable to parse json", e);
      result = null;
    }
    return result;
  }
}
