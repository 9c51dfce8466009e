/*
 * Lists members of parliament in a staggered grid, with a search box and a bottom sheet for an
 * overview page. load POSTs action 40, plus an optional search term, to infoloader.php. A JSON
 * array reply is stored under "mps", kept in mpsData and bound through the MPs adapter, and a
 * second request with action 100 fetches the session text. Offline, the stored "mps" text is bound
 * instead. The button opens a sheet whose WebView shows overview HTML from action 140 or its
 * stored copy. An incoming data URI with an mp or leadership parameter starts MP or Leaders.
 */
package net.soltalix.pmw;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.etsy.android.grid.StaggeredGridView;
import com.example.circulardialog.CDialog;
import com.mingle.sweetpick.CustomDelegate;
import com.mingle.sweetpick.SweetSheet;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Legislators extends AppCompatActivity {	
	StaggeredGridView grid;
	SweetSheet sheet;
	JSONArray mpsData=null;
	
	@Override
	public void onCreate(Bundle savedState){
		super.onCreate(savedState);
		overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
		General.setSystemTheme(getWindow());
		setContentView(R.layout.legislators);		
		ActionBar actb=getSupportActionBar();
		actb.setTitle("Members of Parliament");
		actb.setSubtitle("Parliament of Ghana");	
		actb.setDisplayHomeAsUpEnabled(true);
		actb.setDisplayShowHomeEnabled(true);//for back button
		actb.setHomeButtonEnabled(true);
		actb.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));
		// No search term, so the request omits the search parameter and asks for every member.
		load(null);
		
		View btn=findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View g) {
				// A new sheet is built on every tap and replaces the field, which onBackPressed
				// checks to decide between dismissing it and leaving.
				sheet = new SweetSheet(findViewById(R.id.layout));
		        CustomDelegate customDelegate = new CustomDelegate(true,CustomDelegate.AnimationType.DuangLayoutAnimation);
		        View view = LayoutInflater.from(Legislators.this).inflate(R.layout.bottom_sheet2, null, false);
		        
		        customDelegate.setCustomView(view, new RelativeLayout.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT,
		                ViewGroup.LayoutParams.MATCH_PARENT));
		        WebView web=view.findViewById(R.id.web);
		        loadOverview(web);
		        sheet.setDelegate(customDelegate);
		        sheet.show();
			}
		});
		
		
		// An mp query value opens that member's MP screen on top of this list, whose load is
		// already under way. A leadership value opens Leaders and closes this screen, so back does
		// not return here.
		if(getIntent().getDataString()!=null){
	    	String mp=getIntent().getData().getQueryParameter("mp");
	    	if(mp!=null){
		    	Intent mpIntent=new Intent(this,MP.class);
		    	mpIntent.setAction(getIntent().getData().getQueryParameter("mp"));
		    	startActivity(mpIntent);
	    	}
	    	else{
	    	    if(getIntent().getData().getQueryParameter("leadership")!=null){
	    		    startActivity(new Intent(this,Leaders.class));		    		
	    		    finish();
		    	}
	    	}
	    }
		
		
	}
	
	private void loadOverview(final WebView web){
		// Offline, the stored overview is shown if one exists and nothing is requested; an absent
		// copy leaves the WebView blank.
		if(General.isNetworkAvailable(Legislators.this)==false){
			  String ov=General.getOffline(this,"overview");
			  if(ov!=null){
				  // A null MIME type makes the WebView treat the text as HTML; the prepended style
				  // block sets the green background and white text for whatever body the stored
				  // HTML has.
				  web.loadDataWithBaseURL(null, "<style>body{background-color:#006400;color:#fff}</style>"+General.getOffline(this,"overview"), null, null, null);
			  }
			  return;
		}

		
		// The error listener is null, so a failed request leaves the sheet's WebView empty with no
		// alert.
		StringRequest sr = new StringRequest(Request.Method.POST,General.getServerPath(this)+"pmwapi/infoloader.php",
		         new Response.Listener<String>() {
		                 @Override
		                 public void onResponse(String response) {
		                 	try{		                    
		                    	// The reply is saved before display, so the next offline opening
		                    	// shows this same page; it is not checked in any way before being
		                    	// stored.
		                    	General.saveOffline(Legislators.this, "overview", response);			 
		                        web.loadDataWithBaseURL(null, "<style>body{background-color:#006400;color:#fff}</style>"+response, null, null, null);			                       					            		                   
		 					}catch(Exception r){ }   
		                 }
		             },
		             null){

		             @Override
		             protected Map<String, String> getParams() throws AuthFailureError{
		                 Map<String, String> params = new HashMap<String, String>();           			                
		                   params.put("apikey",getString(R.string.api_key));			                
		                   params.put("action","140");			                
		                 return params;
		             }

		  };
		  General.getQueue(this).add(sr);
	}

	/**
	 * Each call, including each search, shows a new spinner and sends two requests: one for the
	 * member list and one for the session text.
	 */
	private void load(final String search)
	{
		General.temp="1";
		grid =findViewById(R.id.sgrid);
		if(General.isNetworkAvailable(this)){
			final AlertDialog dlg=new SpotsDialog.Builder().setCancelable(true)
					.setContext(this).setMessage("Stacking...").build();
			
			dlg.show();
			StringRequest membersRequest = new StringRequest(Request.Method.POST,General.getServerPath(this)+"pmwapi/infoloader.php",
			         new Response.Listener<String>() {
			                 @Override
			                 public void onResponse(String result) {
			 					try{
			                    // A reply that is not a JSON array throws at the cast, before
			                    // mpsData or the stored copy change; an array, even an empty one,
			                    // replaces both.
			                    final JSONArray members=(JSONArray)new JSONTokener(result).nextValue();
			                    mpsData=members;
			                        General.saveOffline(Legislators.this, "mps", result);
			                        // On an empty result the grid keeps its previous adapter, so a
			                        // search with no match still shows the earlier list under the
			                        // "Nothing found" alert.
			                        if(members.length()>0){
			                        	grid.setAdapter(new MPs(Legislators.this, members));
										dlg.dismiss();						           
			                        }else{
										try{
											dlg.dismiss();
										}catch(Exception e){}
										//notify there is no result found
										new CDialog(Legislators.this).createAlert("Nothing found",12,19).setAnimation(41).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
			                        }
			 					}catch(Exception e){
			 						// A reply that is not a member array stops the spinner and says so.
			 						try{
			 							dlg.dismiss();
			 							new CDialog(Legislators.this).createAlert("Unanticipated error",13,19).setAnimation(24).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
			 						}catch(Exception d){}
			 					}
			                 }
			             },
			             new Response.ErrorListener() {
			                 @Override
			                 public void onErrorResponse(VolleyError error) {
								 try{
									 dlg.dismiss();
								 }catch(Exception e){}

			                	 try{
				                
				                	 new CDialog(Legislators.this).createAlert("Connection timeout",13,19).setAnimation(24).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
				                 }catch(Exception e){}
			                 }
			             }){

			             @Override
			             protected Map<String, String> getParams() throws AuthFailureError{
			                 Map<String, String> params = new HashMap<String, String>();           			                
			                   params.put("apikey",getString(R.string.api_key));			                
			                   params.put("action","40");			                
			                   // A null or empty term leaves out the parameter, so such a call
			                   // reloads the whole list.
			                   if(search!=null  && !search.equals("")){
			                   params.put("search",search);
			                   }
			                 return params;
			             }

			  };
			  General.getQueue(Legislators.this).add(membersRequest);
			  
			  // Sent alongside the member request with no ordering between them; its reply updates
			  // only the session TextView.
			  StringRequest sessionRequest = new StringRequest(Request.Method.POST,General.getServerPath(this)+"pmwapi/infoloader.php",
				         new Response.Listener<String>() {
				                 @Override
				                 public void onResponse(String result) {
				                 	try{
				                        
				 			                   final JSONArray  array = (JSONArray)new JSONTokener(result).nextValue();
				 			                   // Only the first element's session field is used; an
				 			                   // empty array or a missing field throws and leaves
				 			                   // the text as it was.
				 			                   final JSONObject data = array.getJSONObject(0);
				 			                   TextView session=findViewById(R.id.session);
				 			                   session.setText(data.getString("session"));
				 			                   }catch(Exception h){}
				              }
				          },
				          null){

				          @Override
				          protected Map<String, String> getParams() throws AuthFailureError{
				              Map<String, String> params = new HashMap<String, String>();           			                
				                params.put("apikey",getString(R.string.api_key));			                
				                params.put("action","100");			                
				              return params;
				          }

				  };
				  General.getQueue(Legislators.this).add(sessionRequest);
			  
		}else{
			// Offline, search terms have no effect: the full stored list is rebound whatever
			// search was passed.
			String data=General.getOffline(Legislators.this, "mps");
			try{
				if(data==null){
					new CDialog(Legislators.this).createAlert("No Internet",13,19).setAnimation(41).setTextSize(51).setDuration(4000).setBackDimness(0.7f).setPosition(15).show();
				}else{
				     final JSONArray members=(JSONArray)new JSONTokener(data).nextValue();
			         mpsData=members;
				     grid.setAdapter(new MPs(Legislators.this, members));
				}
				}catch(Exception e){}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
	    getMenuInflater().inflate(R.menu.leg_menu, menu);
	    SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Each submitted query triggers a fresh server search; typing alone changes
				// nothing.
				load(query);
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});
	    
	    return super.onCreateOptionsMenu(menu);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		    
	       // Large screens are locked to landscape and others to portrait each time the activity
	       // resumes.
	       if(General.isScreenLarge(this)){
	           this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	       }
	       else{
	           this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	       }
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Only an item with no title finishes the activity; every item, finished or not, is
		// reported as handled.
		if(item.getTitle()==null)
			finish();
		return true;
	}
	@Override
	public void onBackPressed(){
		try {
			// Back first closes an open sheet; with no sheet, or one already hidden, it leaves the
			// activity.
			if (sheet != null) {
				if (sheet.isShow()) {
					sheet.dismiss();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}catch(Exception e){}

	}
}//end main
