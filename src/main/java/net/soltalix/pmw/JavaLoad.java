/*
 * Bridges JavaScript in a WebView to Android: showRef sends an implicit SHOW_ARTICLE intent with
 * the article and clause numbers as int extras.
 */
package net.soltalix.pmw;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

class JavaLoad{
	Context context;
	public JavaLoad(Context context){
		this.context=context;
	}
	
	@JavascriptInterface
	public void showRef(int article,int clause){
		Intent intent=new Intent("net.soltalix.charterx.SHOW_ARTICLE");
		intent.putExtra("article", article);
		intent.putExtra("clause", clause);
		context.startActivity(intent);
	}
}
