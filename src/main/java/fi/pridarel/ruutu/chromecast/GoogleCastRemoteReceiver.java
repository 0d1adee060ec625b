/*
 * Maps media-button broadcasts to calls on the application's shared cast manager: play/pause
 * toggles, stop, play and pause each call the matching method, and other keys are only logged.
 */
package fi.pridarel.ruutu.chromecast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import fi.pridarel.player.util.Logger;
import fi.pridarel.ruutu.RuutuApplication;

public class GoogleCastRemoteReceiver extends BroadcastReceiver{
  private static final String TAG = GoogleCastRemoteReceiver.class.getSimpleName();
  @Override
  public void onReceive( Context context, Intent intent ){
    if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())){
      KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
      // Only key-down is acted on, so a press that sends both down and up events triggers one
      // command; a broadcast without a key event is ignored.
      if(keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
        Logger.info(TAG, "Received media button key " + keyEvent.getKeyCode());
        switch (keyEvent.getKeyCode()){
          case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            RuutuApplication.castManager.togglePlayPause();
            break;
          case KeyEvent.KEYCODE_MEDIA_STOP:
            RuutuApplication.castManager.stop();
            break;
          case KeyEvent.KEYCODE_MEDIA_PLAY:
            RuutuApplication.castManager.play();
            break;
          case KeyEvent.KEYCODE_MEDIA_PAUSE:
            RuutuApplication.castManager.pause();
            break;
        }
      }
    }
  }
}
