/*
 * Lets the user pick one of five reactions to a news item, shows the running counts as numbers and
 * progress bars, and sends a changed pick to the server. onCreate reads the current counts and the
 * user's earlier pick from the JSON in the "data" extra. It then wires tap handlers that move the
 * single pick between reactions. Each handler ends in updateScreenValues, which redraws the counts
 * and turns the close button into a send button once the pick differs from the loaded one. Sending
 * runs a background request and, if the request succeeds, returns the new counts to the caller
 * with result code 1000.
 */
package net.soltalix.pmw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.URLEncoder;

public class Mood extends Activity {
    /**
     * Filled only just before sending; onPostExecute hands it back only when non-null, so onCreate
     * resets it first.
     */
    String data=null;
    /**
     * choice is the current pick: 1 lol, 2 cool, 3 surprise, 4 confused, 5 angry, or 0 for none.
     * old keeps the pick loaded in onCreate so updateScreenValues can tell whether it changed, and
     * total is recomputed on each redraw.
     */
    int lol=0, cool=0, surprise=0, confused=0, angry=0, choice=0, total=0, old=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mood);

        data=null;

        try {
            // A malformed extra or a missing key throws JSONException, which the empty catch
            // swallows. The fields read before the failure keep their values, the rest stay 0, and
            // the screen opens with those values.
            JSONObject jo = (JSONObject) new JSONTokener(getIntent().getStringExtra("data")).nextValue();
            JSONObject mood=jo.getJSONObject("Mood");
            lol=mood.getInt("lol");
            cool=mood.getInt("cool");
            surprise=mood.getInt("surprise");
            confused=mood.getInt("confused");
            angry=mood.getInt("angry");
            choice=mood.getInt("choice");
            // Recording the loaded pick is what keeps the close button in its cancel state until
            // the user actually changes it.
            old=choice;

        }
        catch (JSONException e){
        }

        updateScreenValues();

        // Each container handler moves the single pick. Tapping the current pick does nothing;
        // otherwise the tapped count rises and the previous pick's count falls, so total stays the
        // same unless there was no earlier pick, since choice 0 matches no branch. Example: lol=3,
        // cool=5, choice=2; tapping here gives lol=4, cool=4, choice=1, total still 8.
        findViewById(R.id.lol_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(choice==1)return;

               lol++;

                if(choice==2)cool--;
                else if(choice==3)surprise--;
                else if(choice==4)confused--;
                else if(choice==5)angry--;
               choice=1;

                updateScreenValues();
            }
        });

        // The button forwards to its container so the counting rule lives in one handler per
        // reaction.
        findViewById(R.id.lol_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lol_container).performClick();
            }
        });

        // Same rule as the lol handler, for pick 2.
        findViewById(R.id.cool_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(choice==2)return;

                cool++;

                if(choice==1)lol--;
                else if(choice==3)surprise--;
                else if(choice==4)confused--;
                else if(choice==5)angry--;
                choice=2;

                updateScreenValues();
            }
        });

        findViewById(R.id.cool_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.cool_container).performClick();
            }
        });

        // Same rule, for pick 3.
        findViewById(R.id.surprise_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(choice==3)return;

                surprise++;

                if(choice==2)cool--;
                else if(choice==1)lol--;
                else if(choice==4)confused--;
                else if(choice==5)angry--;
                choice=3;

                updateScreenValues();
            }
        });

        findViewById(R.id.surprise_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.surprise_container).performClick();
            }
        });

        // Same rule, for pick 4.
        findViewById(R.id.confused_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(choice==4)return;

                confused++;

                if(choice==2)cool--;
                else if(choice==3)surprise--;
                else if(choice==1)lol--;
                else if(choice==5)angry--;
                choice=4;

                updateScreenValues();
            }
        });

        findViewById(R.id.confused_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.confused_container).performClick();
            }
        });

        // Same rule, for pick 5.
        findViewById(R.id.angry_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(choice==5)return;

                angry++;

                if(choice==2)cool--;
                else if(choice==3)surprise--;
                else if(choice==4)confused--;
                else if(choice==1)lol--;
                choice=5;

                updateScreenValues();
            }
        });

        findViewById(R.id.angry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.angry_container).performClick();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateScreenValues keeps the tag null while the pick equals the loaded one, so
                // the button then just closes with no result. A non-null tag means the pick
                // changed and must be sent first.
                if(findViewById(R.id.close).getTag()==null)
                    finish();
                else{
                    if(!General.isNetworkAvailable(Mood.this)){
                        Crouton.showText(Mood.this, "Data connection required", Style.ALERT);
                        return;
                    }

                    // Built before the request so onPostExecute can return the new counts in the
                    // same Mood shape that onCreate parses, here with each number written as a
                    // string.
                    data="{\"Mood\":{\"lol\":\""+String.valueOf(lol)+"\",\"cool\":\""+String.valueOf(cool)+"\",\"surprise\":\""+String.valueOf(surprise)+"\",\"confused\":\""+String.valueOf(confused)+"\",\"angry\":\""+String.valueOf(angry)+"\",\"choice\":\""+String.valueOf(choice)+"\"}}";
                    // One flag per reaction, 1 only for the current pick. For choice 3 this gives
                    // lol=0&cool=0&surprise=1&confused=0&angry=0, which doInBackground appends to
                    // the query.
                    String moodFlags="lol="+(choice==1? "1":"0")+"&cool="+(choice==2? "1":"0")+"&surprise="+(choice==3? "1":"0")+"&confused="+(choice==4? "1":"0")+"&angry="+(choice==5? "1":"0");

                    AsyncTask<String,Void, String> task = new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            try{
                                // params[0] is the flag string from above. Any exception becomes a null
                                // result, which onPostExecute reports as a failure.
                                return(General.getValueFromServer(General.getServerPath(Mood.this)+"/mood.php?react=A2&news="+getIntent().getStringExtra("NewsID")+"&"+params[0]+"&user="+URLEncoder.encode(getSharedPreferences("data",MODE_PRIVATE).getString("mail",""),"UTF-8")));
                            }catch(Exception e){}

                            return(null);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);

                            // A failed request gives null: the screen then stays open without a
                            // result, so the pick can be sent again.
                            if(result==null){
                                Crouton.showText(Mood.this, "Unanticipated error", Style.ALERT);
                                return;
                            }
                            // The caller receives result code 1000 with the JSON under "data";
                            // without this the activity ends with no result set.
                            if(data!=null)
                                setResult(1000, new Intent().putExtra("data", data));

                            finish();
                        }
                    };

                    // Both branches run the task once with the flag string as params[0]; from
                    // Honeycomb on, the serial executor is named explicitly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,moodFlags);
                    else
                        task.execute(moodFlags);

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Large screens are locked to landscape and others to portrait each time the activity
        // resumes.
        if(General.isScreenLarge(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void updateScreenValues(){
        // total becomes every bar's maximum, so each bar shows its reaction's share of all votes;
        // with lol=4 and total 8 the lol bar is half full.
        total=lol+cool+surprise+confused+angry;

        ((TextView)findViewById(R.id.lol_per)).setText(String.valueOf(lol));
        ((TextView)findViewById(R.id.cool_per)).setText(String.valueOf(cool));
        ((TextView)findViewById(R.id.surprise_per)).setText(String.valueOf(surprise));
        ((TextView)findViewById(R.id.confused_per)).setText(String.valueOf(confused));
        ((TextView)findViewById(R.id.angry_per)).setText(String.valueOf(angry));

        ((ProgressBar)findViewById(R.id.lol_progress)).setMax(total);
        ((ProgressBar)findViewById(R.id.cool_progress)).setMax(total);
        ((ProgressBar)findViewById(R.id.surprise_progress)).setMax(total);
        ((ProgressBar)findViewById(R.id.confused_progress)).setMax(total);
        ((ProgressBar)findViewById(R.id.angry_progress)).setMax(total);

        ((ProgressBar)findViewById(R.id.lol_progress)).setProgress(lol);
        ((ProgressBar)findViewById(R.id.cool_progress)).setProgress(cool);
        ((ProgressBar)findViewById(R.id.surprise_progress)).setProgress(surprise);
        ((ProgressBar)findViewById(R.id.confused_progress)).setProgress(confused);
        ((ProgressBar)findViewById(R.id.angry_progress)).setProgress(angry);

        // The close button's tag is the state flag its click handler reads. It is "1" with the
        // accept image when the pick differs from old, and null with the cancel image when it
        // matches, including after switching away and back.
        if(choice!=old){
            findViewById(R.id.close).setBackgroundResource(R.drawable.material_accept);
            findViewById(R.id.close).setTag("1");
        }
        else{
            findViewById(R.id.close).setBackgroundResource(R.drawable.material_cancel);
            findViewById(R.id.close).setTag(null);
        }
    }
}
