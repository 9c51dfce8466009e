/*
 * Lists news items and routes a picked item either to the NewsDetails pane beside the list or to a
 * separate NewsSmall activity. On creation it starts the progress bar, posts the list request
 * (action 70) and attaches the row click handler. The response builds a NewsList adapter and stops
 * the bar. A timer then waits for rows and either opens the item named by the launching intent's
 * CO query parameter or, on large screens, clicks the first row. The clicked row's tag, an item
 * id, is the only data passed on.
 */
package net.soltalix.pmw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.circulardialog.CDialog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONTokener;

public class NewsMaster extends Fragment
{
	String path;
	boolean reached=false;
	ListView list;
	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.master_list, container, false);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list=getActivity().findViewById(R.id.list1);
		((SmoothProgressBar)getActivity().findViewById(R.id.prog)).progressiveStart();
		// Alpha 0x08 on white gives a faint tint behind the list, applied only on large screens.
		if (General.isScreenLarge(getActivity())){((LinearLayout)list.getParent()).setBackgroundColor(Color.parseColor("#08ffffff"));}
		StringRequest request=new StringRequest(Request.Method.POST,General.getServerPath(getContext())+"pmwapi/infoloader.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try{
							// The response must be a JSON array. Anything else throws into the
							// catch below, which stops the bar and says so.
							JSONArray newsItems=(JSONArray)new JSONTokener(response).nextValue();
							if (newsItems.length()>0){
								// The adapter keeps the parsed array. The timer below calls the
								// click listener attached at the end of this method to open an
								// item automatically.
								list.setAdapter(new NewsList(getContext(),newsItems));
								((SmoothProgressBar)getActivity().findViewById(R.id.prog)).progressiveStop();
									// Runs on a timer thread, first after 2000 ms and then every
									// 1000 ms, until the adapter reports rows; then it cancels the
									// timer, which ends its thread. UI work from here has to go
									// through runOnUiThread.
									final Timer timer=new Timer();
									timer.scheduleAtFixedRate(new TimerTask(){
											@Override
                                            public void run() {
                                                try {
													// list.getAdapter() is null until a response sets
													// one. The resulting exception is swallowed by the
													// catch, so the timer keeps polling. Cancelling
													// before choosing what to open means the automatic
													// open runs at most once.
													if (list.getAdapter().getCount() > 0) {
														timer.cancel();
														// The intent data is the URI that launched the
														// activity; its CO parameter names an item id to
														// open.
														if (getActivity().getIntent().getData()!=null && getActivity().getIntent().getData().getQueryParameter("CO")!=null){
															openNews();
														}else{
															if(General.isScreenLarge(getActivity())){
                                                                        getActivity().runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // Simulates a tap on row 0 using a freshly built row
                                                                                // view whose tag is the first item's id, so the
                                                                                // detail pane shows the first item without user
                                                                                // input. The null parent is fine because onItemClick
                                                                                // never reads it.
                                                                                list.getOnItemClickListener().onItemClick(null, list.getAdapter().getView(0, null, null), 0, 0);
                                                                            }
                                                                        });
                                                                }
                                                        }
                                                    }
                                            } catch (Throwable e){}
                                        }
                                    }, 2000, 1000);
                                }else{
								((SmoothProgressBar)getActivity().findViewById(R.id.prog)).progressiveStop();
								try{
									new CDialog(getContext()).createAlert("Nothing was found", 12, 19)
											.setAnimation(41)
											.setTextSize(51)
											.setDuration(4000)
											.setBackDimness(0.7f).setPosition(15)
											.show();
								}catch(Exception s){
									// Falls back to a toast when the circular dialog cannot be
									// shown.
									Toast.makeText(getActivity(), "Nothing was found", Toast.LENGTH_SHORT).show();
								}
							}
						}catch(Exception e){
							try{
								((SmoothProgressBar)getActivity().findViewById(R.id.prog)).progressiveStop();
								new CDialog(getContext()).createAlert("Unanticipated error", 13, 19).setAnimation(41).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
							}catch(Exception s){}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Each step has its own try, so a failure while stopping the bar still lets the
				// alert be attempted.
				try{((SmoothProgressBar)getActivity().findViewById(R.id.prog)).progressiveStop();}catch(Exception ee){}
				try{
					new CDialog(getContext()).createAlert("No Internet", 13, 19)
							.setAnimation(39)
							.setTextSize(51)
							.setDuration(4000)
							.setBackDimness(0.7f).setPosition(15)
							.show();
				}catch(Exception e){}
			}
		}){
			@Override
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> params=new HashMap<String,String>();
				params.put("apikey",getString(R.string.api_key));
				params.put("action","70");
				return params;
			}
		};
		General.getQueue(getContext()).add(request);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Found only when the layout includes the leader2 pane, which this handler treats
				// as the two-pane case.
				NewsDetails details=(NewsDetails)getFragmentManager().findFragmentById(R.id.leader2);
				if (details!=null){
					// Set before notifyDataSetChanged so NewsList.getView highlights this row and
					// clears the previous one on the redraw.
					General.sel=view.getTag().toString();
					((NewsList)list.getAdapter()).notifyDataSetChanged();
					details.load(view.getTag().toString());
				}else{
					Intent intent=new Intent(getActivity(),NewsSmall.class);
					// The id travels as the intent action; NewsSmall reads it back with
					// getIntent().getAction().
					intent.setAction(view.getTag().toString());
					startActivity(intent);
				}
			}
		});
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void openNews(){
		// Posted to the UI thread because the timer thread calls this method, and the click
		// handler touches views and fragments.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int n=list.getAdapter().getCount();
				// Example: CO=42 with item ids 40, 41, 42 skips rows 0 and 1 through continue,
				// clicks row 2 and breaks. Any exception inside the try, such as an id that is not
				// a number, also reaches the break, so the search stops at that row.
				for(int a=0;a<n;a++){
					try {
						// A CO that is not a number throws here and opens nothing.
						int intID=Integer.parseInt(getActivity().getIntent().getData().getQueryParameter("CO"));
						if (Integer.parseInt(list.getAdapter().getItem(a).toString()) != intID) {
							continue;
						}
						list.getOnItemClickListener().onItemClick(null, list.getAdapter().getView(a, null, null), a, 0);
						if (General.isScreenLarge(getActivity())){
							list.smoothScrollToPosition(a);
                        }
                    } catch(Exception e){}
					break;
				}
			}
		});
	}
}
