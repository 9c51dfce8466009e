/*
 * Streams an audio file from the server's epanel/audio folder, named by the "file" extra, with a
 * play/pause button and a seek bar. onCreate wires the player's listeners and starts prepareAsync.
 * onPrepared then starts playback, reveals the button, sets the seek bar range to the duration in
 * milliseconds and starts a background poller. Completion and onDestroy (through unload) release
 * the player and null the audioplayer field, which is the signal that ends the poller. Buffering
 * progress is drawn as the seek bar's secondary progress.
 */
package net.soltalix.pmw;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import fr.castorflex.android.smoothprogressbar.ContentLoadingSmoothProgressBar;

public class MediaDetails extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    String mediaFile;
    ProgressDialog dlg;
    MediaPlayer audioplayer;

    ContentLoadingSmoothProgressBar prog;
    ImageView audio_play;
    SeekBar audio_seek;

    String mediaID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_details);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setTitle("Parliamentary Proceedings");
        actionBar.setSubtitle("Parliament of Ghana");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bk));

        // The player is configured here and prepared asynchronously below, so onPrepared, not
        // onCreate, starts playback.
        audioplayer=new MediaPlayer();
        audioplayer.setOnBufferingUpdateListener(this);
        audioplayer.setOnPreparedListener(this);
        audioplayer.setOnCompletionListener(this);

        prog=findViewById(R.id.prog);
        prog.progressiveStart();
        audio_play=findViewById(R.id.audioplay);
        audio_seek=findViewById(R.id.audioseek);
        audio_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                try{
                    if(audioplayer!=null){
                        // The seek bar's max is the duration in milliseconds, so its progress
                        // passes straight to seekTo; a seek after the player is gone is skipped or
                        // swallowed.
                        audioplayer.seekTo(seekBar.getProgress());
                    }
                }catch (Exception e){

                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        audio_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(audioplayer!=null){
                    // The icon shows what the next tap will do: the pause icon while playing, the
                    // play icon while paused.
                    if(audioplayer.isPlaying()){
                        audio_play.setImageResource(R.drawable.play);
                        audioplayer.pause();
                    }else{
                        audio_play.setImageResource(R.drawable.pause);
                        audioplayer.start();
                    }
                }
            }
        });
        // Hidden until onPrepared so the button cannot be tapped before the player is ready.
        audio_play.setVisibility(View.INVISIBLE);

        ((TextView)findViewById(R.id.title1)).setText(getIntent().getStringExtra("title"));
        try {
            // Only spaces in the file name are escaped, as %20, before it is appended to the
            // server path.
            audioplayer.setDataSource(General.getServerPath(this)+"epanel/audio/"+getIntent().getStringExtra("file").replace(" ","%20"));
        }catch (Throwable err){}
        audioplayer.prepareAsync();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Playback is not paused here; the player is released only on completion or in onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        audio_play.setVisibility(View.VISIBLE);
        mp.start();
        audio_play.setImageResource(R.drawable.pause);
        audio_seek.setMax(audioplayer.getDuration());
        prog.progressiveStop();

        AsyncTask<Object,Object,Object> positionPoller=new AsyncTask<Object, Object, Object>(){
            @Override
            protected Object doInBackground(Object... params) {
                // The loop runs on a background thread and stops only when completion or unload
                // sets audioplayer to null, publishing a position update every 2 seconds.
                while(audioplayer != null){
                    publishProgress(0);
                    try {
                        Thread.sleep(2000);
                    }catch (Exception e){}
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                // onProgressUpdate runs on the UI thread, possibly after completion or unload
                // nulled the player.
                if(audioplayer != null) audio_seek.setProgress(audioplayer.getCurrentPosition());
            }
        };
        positionPoller.execute();
    }

    /**
     * Releasing the player here leaves audioplayer null, so the play button's null check makes
     * later taps do nothing and the poller loop ends.
     */
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        audioplayer=null;
        audio_seek.setProgress(0);
        audio_seek.setSecondaryProgress(0);
        audio_play.setImageResource(R.drawable.play);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Example: with a max of 240000 ms and 25 percent buffered, the secondary progress is
        // 240000*25/100 = 60000; from 99 percent on it is filled to the max.
        if(percent>=99){
            audio_seek.setSecondaryProgress(audio_seek.getMax());
        }else{
            audio_seek.setSecondaryProgress((audio_seek.getMax()*percent)/100);
        }
    }
    public void unload(){
        if(audioplayer != null){
            audioplayer.release();
            audioplayer = null;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Croutons are cancelled before the player is released, and any exception from either is
        // ignored so teardown finishes.
        try {
            Crouton.cancelAllCroutons();
            unload();
        }catch (Exception e){

        }
    }
}
