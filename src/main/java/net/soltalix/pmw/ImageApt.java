/*
 * Supplies the rows of a six-entry menu list. Each bind inflates or recycles a main_menu row and
 * gives it one of three random border backgrounds. It sets the font from General.getFont, the icon
 * and the title for position i, and a hint string chosen by position. Positions 2 and 3 also get
 * buttons in the submenu container. Each button carries its index as a tag, and its click handler
 * reads that tag back to choose which activity to start.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Adapter for the six-entry main menu. Position i indexes items, icons and the hint switch
 * together, so all three must keep the same length and order.
 */
class ImageApt extends BaseAdapter{ 
	private Context context;
	private String[] items={"Constitution","Standing Orders","Members of Parliament",
		"Parliamentary Business","News","Research & Publications"};	
	private int[] icons={R.drawable.outline_folder_open_white_18dp,R.drawable.outline_gavel_white_48,R.drawable.outline_groups_white_48,
		R.drawable.outline_snippet_folder_white_48,R.drawable.outline_notifications_active_white_48,R.drawable.outline_insert_drive_file_white_48};	
	public ImageApt(Context context){
		this.context=context;
	}
	
	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public View getView(final int i, View view, ViewGroup vg) {
		if(view==null){
			LayoutInflater lif = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=lif.inflate(R.layout.main_menu, vg, false);
		}else{
			// A recycled row is reused. Its image and submenu are cleared first so the previous row's
			// icon and buttons do not linger under this position.
			((RoundedImageView)((LinearLayout)view).getChildAt(0)).setImageDrawable(null);
			((LinearLayout)view.findViewById(R.id.submenu)).removeAllViews();
		}
	       
		// nextInt(3) yields 0, 1 or 2, mapped to border1, border2 and border3, so the same
		// position may get a different border each time it is rebound.
		Random r=new Random();
		int choice=r.nextInt(3);
		if(choice==1){
			view.setBackgroundResource(R.drawable.border2);
		}
		else if(choice==0){
			view.setBackgroundResource(R.drawable.border1);
		}
		else{
			view.setBackgroundResource(R.drawable.border3);
		}
		TextView title=view.findViewById(R.id.title);
		title.setTypeface(General.getFont(context));
		((RoundedImageView)((LinearLayout)view).getChildAt(0)).setDefaultImageResId(icons[i]);
		((RoundedImageView)((LinearLayout)view).getChildAt(0)).forceLayout();
		// Each of the six positions sets its own hint, so a recycled row never keeps the previous
		// row's hint text.
		switch(i){
		case 0:
			((TextView)view.findViewById(R.id.hint)).setText(R.string.constitution_hint);
			break;
		case 1:
			((TextView)view.findViewById(R.id.hint)).setText(R.string.so_hint);
			
			break;
		case 2:	
			((TextView)view.findViewById(R.id.hint)).setText(R.string.mp_hint);
			//Populate sub menu
			String[] mitems={"Leadership","Committees"};
			// The submenu is emptied again so it has no children when the loop starts.
			// addView(button, x, ...) inserts at index x, which is valid only while x does not
			// exceed the current child count, so buttons must be added in order 0, 1.
			try{
				((LinearLayout)view.findViewById(R.id.submenu)).removeAllViews();
			}catch(Exception e){}
			for(int x=0;x<2;x++){
				Button button=new Button(view.getContext());
				button.setBackgroundResource(R.drawable.button_style2);
				button.setText(mitems[x]);
				LinearLayout.LayoutParams lpa=
						new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
				lpa.setMargins(4, 2, 4, 2);
				button.setPadding(4, 0, 4, 0);
				button.setFocusable(false);
				// The tag is the Integer index x. The click handler turns it back into an int
				// through toString and parseInt, so tag 1 on "Committees" starts the Committees
				// activity.
				button.setTag(x);
				((LinearLayout)view.findViewById(R.id.submenu)).addView(button,x,lpa);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View k) {
						int which=Integer.parseInt(k.getTag().toString());
						switch(which){
						case 0:
							k.getContext().startActivity(new Intent(k.getContext(),Leaders.class));
							break;
						case 1:
							k.getContext().startActivity(new Intent(k.getContext(),Committees.class));
							break;							
						}
						
					}
				});
			}
			//end populate
			break;
		// Case 3 declares a local items array of three labels that shadows the field only inside
		// the switch block; the title set after the switch still reads the field's six labels.
		case 3:			   
		   ((TextView)view.findViewById(R.id.hint)).setText(R.string.pb_hint);
		    //Populate sub menu
		    String[] items={"Order Papers","Votes","Hansard"};
		    try{
		    	((LinearLayout)view.findViewById(R.id.submenu)).removeAllViews();
		    }catch(Exception e){}
		    
			for(int x=0;x<3;x++){
				Button button=new Button(view.getContext());
				button.setBackgroundResource(R.drawable.button_style2);
				button.setText(items[x]);
				LinearLayout.LayoutParams lp=
						new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
				lp.setMargins(7, 7, 7, 2);
				button.setPadding(4, 0, 4, 0);
				button.setFocusable(false);
				button.setTag(x);
				((LinearLayout)view.findViewById(R.id.submenu)).addView(button,x,lp);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View k) {
						int choice=Integer.parseInt(k.getTag().toString());
						// The button's index travels as the "choice" extra, so "Votes" (tag 1)
						// opens Business with choice 1 and "Hansard" opens it with choice 2.
						k.getContext().startActivity(new Intent(k.getContext(),Business.class).putExtra("choice", choice));
						
					}
				});
			}
			//end populate
			 
			break;
		case 4:
			((TextView)view.findViewById(R.id.hint)).setText(R.string.news_hint);
			break;
		case 5:
			((TextView)view.findViewById(R.id.hint)).setText(R.string.publications);
			break;
		}
		
		title.setText(items[i]);
		return view;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

}
