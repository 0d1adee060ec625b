/*
 * Builds BatchedEvent objects that report playback, download, ad, subtitle, VAST and device
 * activity. Each public method creates an event stamped with the current wall-clock time and a
 * type string, then adds named fields through chained put and setter calls. The player identity
 * given to the constructor goes only into Created events. Download and trace events pass the event
 * to a caller-supplied HeartbeatInfoProvider so it can add more fields. created and playStarted
 * share one rule for choosing between channel, program and asset keys.
 */
package net.torvaria.emp;

import java.util.concurrent.TimeUnit;

import net.torvaria.emp.CheckRoot.CheckRoot;
import net.torvaria.emp.Exceptions.EMPInvocationError;

public class EventFactory {
	/**
	 * Type strings passed to the BatchedEvent constructor by the factory methods below; both error
	 * overloads share PLAYBACK_ERROR.
	 */
	public static final String PLAYBACK_ERROR = "Playback.Error";
	public static final String PLAYBACK_HEARTBEAT = "Playback.Heartbeat";
	public static final String PLAYBACK_BITRATE_CHANGED = "Playback.BitrateChanged";
	public static final String PLAYBACK_CREATED = "Playback.Created";
	public static final String PLAYBACK_HANDSHAKE = "Playback.HandshakeStarted";
	public static final String PLAYBACK_PAUSED = "Playback.Paused";
	public static final String BUFFERING_STARTED = "Playback.BufferingStarted";
	public static final String PLAYBACK_COMPLETED = "Playback.Completed";
	public static final String PLAYBACK_RESUMED = "Playback.Resumed";
	public static final String PLAYBACK_INITCOMPLETED = "Playback.InitCompleted";
	public static final String PLAYBACK_STARTED = "Playback.Started";
	public static final String PLAYBACK_ABORTED = "Playback.Aborted";
	public static final String BUFFERING_STOPPED = "Playback.BufferingStopped";
	public static final String PLAYBACK_PROGRAMCHANGED = "Playback.ProgramChanged";
	public static final String PLAYBACK_SCRUBBEDTO = "Playback.ScrubbedTo";
	public static final String DOWNLOAD_STARTED = "Playback.DownloadStarted";
	public static final String DOWNLOAD_PAUSED = "Playback.DownloadPaused";
	public static final String DOWNLOAD_COMPLETED = "Playback.DownloadCompleted";
	public static final String DOWNLOAD_CANCELLED = "Playback.DownloadCancelled";
	public static final String DOWNLOAD_STOPPED = "Playback.DownloadStopped";
	public static final String PLAYBACK_ADSTARTED = "Playback.AdStarted";
	public static final String PLAYBACK_ADCOMPLETED = "Playback.AdCompleted";
	public static final String SUBTITLES_ENABLED = "Playback.SubtitlesEnabled";
	public static final String INFO_VAST = "Info.VAST";
	public static final String DEVICE_INFO = "Device.Info";
	public static final String PLAYBACK_TRACE = "Playback.Trace";
	public static final String PLAYBACK_PLAYREADY = "Playback.PlayReady";

	/**
	 * These are fixed at construction and read only by created(), which writes them as Player,
	 * Version and Revision.
	 */
	private final String playerId;
	private final String playerVersion;
	private final String playerRevision;

	public EventFactory(String playerId, String playerVersion, String playerRevision) {
		this.playerId = playerId;
		this.playerVersion = playerVersion;
		this.playerRevision = playerRevision;
	}
	/**
	 * Writes the id under ChannelId when isLive is true and under AssetId otherwise, then sets the
	 * event's live flag from the same boolean, so the key and the flag match.
	 */
	private static void updateMediaOrChannel(BatchedEvent event, String id, boolean isLive){
		event.put(isLive?"ChannelId":"AssetId", id);
		event.setLivePlayback(isLive);
	}

	/**
	 * Milliseconds since the epoch. Each event takes its timestamp from this call when it is
	 * created, not when it is sent.
	 */
	private long getCurrentTime(){
		return System.currentTimeMillis();
	}
	private BatchedEvent newEvent(String event){
		// The third argument is 3000: three seconds converted to milliseconds and narrowed to int.
		// newImmediateEvent passes 0 instead.
		return new BatchedEvent(getCurrentTime(), event, (int)TimeUnit.SECONDS.toMillis(3));
	}
	/**
	 * Called only by the two error overloads, so error events differ from the others in this 0
	 * argument.
	 */
	private BatchedEvent newImmediateEvent(String event){
        return new BatchedEvent(getCurrentTime(), event, 0);
    }

	/**
	 * Each field is optional, and a null argument leaves its key out instead of writing a null.
	 * For example, error("player", null, "x") gives Origin and Message but no Code.
	 */
	public BatchedEvent error(String origin, Integer code, String message){
		BatchedEvent event = newImmediateEvent(PLAYBACK_ERROR);
		if(origin!=null)
			event.put("Origin", origin);
		if(code!=null)
			event.put("Code", (int)code);
		if(message!=null)
			event.put("Message", message);
		return event;
	}

	/**
	 * Unlike the other overload, e must be non-null and e.getCode() must return non-null, because
	 * both are dereferenced. Code and Message come from the ResponseCode, not from the caller.
	 */
	public BatchedEvent error(String origin, EMPInvocationError e){
		BatchedEvent event = newImmediateEvent(PLAYBACK_ERROR);
		if(origin!=null)
			event.put("Origin", origin);
		// HttpStatus is written on every call, whatever its value.
		event.put("HttpStatus", e.getHttpStatus());
		ResponseCode code = e.getCode();
		event.put("Code", code.Code);
		event.put("Message", code.Description);
		return event;
	}

	public BatchedEvent heartbeat(){
		return newEvent(PLAYBACK_HEARTBEAT);
	}

	/**
	 * setOffsetTime and put both return a BatchedEvent, which is what lets the fields be chained
	 * onto the new event.
	 */
	public BatchedEvent bitrateChanged(int offsetTime, int bitrate){
		return newEvent(PLAYBACK_BITRATE_CHANGED).setOffsetTime(offsetTime).put("Bitrate", bitrate);
	}

	/**
	 * MediaId and the three player identity fields are always written. The channel, program or
	 * asset keys are chosen afterwards by putProperAssetId from whichever ids are non-null.
	 */
	public BatchedEvent created(String mediaId, String channelId, String programId, String assetId){
		BatchedEvent event = newEvent(PLAYBACK_CREATED)
				.put("MediaId", mediaId)
				.put("Player", playerId)
				.put("Version", playerVersion)
				.put("Revision", playerRevision);
		putProperAssetId(event, channelId, programId, assetId);
		return event;
	}

	public BatchedEvent handshakeStarted(String mediaId){
		return newEvent(PLAYBACK_HANDSHAKE).put("MediaId", mediaId);
	}
	/**
	 * Same as the one-argument overload, but it also records the playback mode on the event.
	 */
	public BatchedEvent handshakeStarted(String mediaId, int playbackMode){
        return newEvent(PLAYBACK_HANDSHAKE)
        		.put("MediaId", mediaId)
        		.setPlaybackMode(playbackMode);
    }

	public BatchedEvent playPaused(int time){
        return newEvent(PLAYBACK_PAUSED).setOffsetTime(time);
    }

	public BatchedEvent bufferingStarted(int time){
        return newEvent(BUFFERING_STARTED).setOffsetTime(time);
    }

	public BatchedEvent playCompleted(int time){
		return newEvent(PLAYBACK_COMPLETED).setOffsetTime(time);
	}

	public BatchedEvent playResumed(int time){
        return newEvent(PLAYBACK_RESUMED).setOffsetTime(time);
    }

	public BatchedEvent scrubbedTo(int time){
        return newEvent(PLAYBACK_SCRUBBEDTO).setOffsetTime(time);
    }

	public BatchedEvent initCompleted(){
        return newEvent(PLAYBACK_INITCOMPLETED);
    }

	/**
	 * Writes offset, mode, length, media id and bitrate, then picks ids the same way created does.
	 * productId is the only optional field and is added only when non-null.
	 */
	public BatchedEvent playStarted(int time, String mediaId, int videoLength, int bitrate, int playbackMode,
									String channelId, String programId, String assetId, String productId){
		BatchedEvent event = newEvent(PLAYBACK_STARTED)
					.setOffsetTime(time)
					.setPlaybackMode(playbackMode)
					.put("VideoLength", videoLength)
					.put("MediaId", mediaId)
					.put("Bitrate", bitrate);
		if (productId != null)
		{
			event = event.put("ProductId", productId);
		}
		putProperAssetId(event, channelId, programId, assetId);
        return event;
    }

	/**
	 * The boxed time makes the offset optional. For example, playAborted(null, null) gives a bare
	 * Aborted event with no offset and no Reason.
	 */
	public BatchedEvent playAborted(Integer time, String reason){
			BatchedEvent event = newEvent(PLAYBACK_ABORTED);
			if(reason!=null)
				event.put("Reason", reason);
			if(time!=null)
				event.setOffsetTime(time);
        return event;
    }

	public BatchedEvent bufferingStopped(int time){
        return newEvent(BUFFERING_STOPPED).setOffsetTime(time);
    }

	/**
	 * Writes AssetId directly instead of going through putProperAssetId, and passes mediaSize as a
	 * long.
	 */
	public BatchedEvent downloadStarted(String assetId, int videoLength, long mediaSize){
        return newEvent(DOWNLOAD_STARTED)
        		.put("AssetId", assetId)
        		.put("VideoLength", videoLength)
        		.put("MediaSize", mediaSize);
    }

	/**
	 * heartbeatInfoProvider must be non-null. It runs after AssetId and any Reason are set, so it
	 * sees the event with those fields already in place.
	 */
	public BatchedEvent downloadStopped(String assetId, HeartbeatInfoProvider heartbeatInfoProvider, String reason){
		BatchedEvent event = newEvent(DOWNLOAD_STOPPED)
				.put("AssetId", assetId);
		if(reason!=null)
			event.put("Reason", reason);
		heartbeatInfoProvider.addHeartbeatInfo(event);

		return event;
	}
	
	public BatchedEvent downloadPaused(String assetId,  HeartbeatInfoProvider heartbeatInfoProvider){
		 BatchedEvent event = newEvent(DOWNLOAD_PAUSED).put("AssetId", assetId);
		 heartbeatInfoProvider.addHeartbeatInfo(event);
		 return event;
	}
	
	/**
	 * Here the provider runs before Reason is added, which is the reverse of the order in
	 * downloadStopped.
	 */
	public BatchedEvent downloadCancelled(String assetId,  HeartbeatInfoProvider heartbeatInfoProvider, String reason){
		 BatchedEvent event = newEvent(DOWNLOAD_CANCELLED).put("AssetId", assetId);
		 heartbeatInfoProvider.addHeartbeatInfo(event);
		 if(reason!=null)
			 event.put("Reason", reason);
		 return event;
	}
	
	public BatchedEvent downloadCompleted(String assetId,  HeartbeatInfoProvider heartbeatInfoProvider){
		 BatchedEvent event = newEvent(DOWNLOAD_COMPLETED).put("AssetId", assetId);
		 heartbeatInfoProvider.addHeartbeatInfo(event);
		 return event;
	}
	
	/**
	 * The ad's id goes under AdMediaId. adsCompleted below uses the same key.
	 */
	public BatchedEvent adsStarted(int offsTime, String adAssetId){
		return newEvent(PLAYBACK_ADSTARTED)
				.setOffsetTime(offsTime)
				.put("AdMediaId", adAssetId);
	}
	
	/**
	 * The text goes under the lowercase key "message", not the "Message" key that error events
	 * use. The provider then adds its own fields.
	 */
	public BatchedEvent trace(String message, HeartbeatInfoProvider heartbeatInfoProvider){
		BatchedEvent event = newEvent(PLAYBACK_TRACE);
		event.put("message", message);
		heartbeatInfoProvider.addHeartbeatInfo(event);
		return event;
	}

	public BatchedEvent adsCompleted(int offsTime, String adAssetId){
		return newEvent(PLAYBACK_ADCOMPLETED)
				.setOffsetTime(offsTime)
				.put("AdMediaId", adAssetId);
	}
	public BatchedEvent subtitlesEnabled(int offsetTime, boolean subtitlesEnabled){
		return newEvent(SUBTITLES_ENABLED)
				.setOffsetTime(offsetTime)
				.put("SubsEnabled", subtitlesEnabled);
	}
	/**
	 * The VAST XML is stored as one raw string field.
	 */
	public BatchedEvent vastReply(String vastXml){
		return newEvent(INFO_VAST).put("VastXml", vastXml);
	}

	/**
	 * deviceInfo must be non-null. IsRooted is not read from deviceInfo; it is computed anew on
	 * each call through CheckRoot.
	 */
	public BatchedEvent deviceInfo(DeviceInfo deviceInfo)
	{
		return newEvent(DEVICE_INFO)
			.put("DeviceId", deviceInfo.deviceId)
			.put("DeviceModel", deviceInfo.model)
			.put("OS", deviceInfo.os)
			.put("OSVersion", deviceInfo.osVersion)
			.put("Manufacturer", deviceInfo.manufacturer)
			.put("IsRooted", CheckRoot.isDeviceRooted());
	}
	
	/**
	 * Worked cases: channel "c1" with program "p1" gives ChannelId and ProgramId. Channel "c1"
	 * with a null program gives only ChannelId. A null channel gives AssetId, even when assetId is
	 * also null, and any programId is dropped.
	 */
	private void putProperAssetId(BatchedEvent ev, String channelId, String programId, String assetId)
	{
		if(channelId != null && programId != null)
		{
			ev.put("ChannelId", channelId);
			ev.put("ProgramId", programId);
		}
		else if (channelId != null)
		{
			//Live Channel
			ev.put("ChannelId", channelId);
		}
		else
		{
			//VOD asset
			ev.put("AssetId", assetId);
		}
	}
}
