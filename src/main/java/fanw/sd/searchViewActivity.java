/*
 * Search screen that hands its outcome back to the caller through `setResult`, then finishes.
 * Typing toggles the clear icon and keeps the latest text in `searchText`. The keyboard's search
 * action returns code 1000 with that text under "search_name". Tapping a category label returns a
 * fixed code with an empty intent instead. Every exit slides the screen out to the right.
 */
package fanw.sd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import fanw.sd.util.BoltApi;

public class searchViewActivity extends Activity implements View.OnClickListener{
	
	private ImageView backButton;
	private EditText searchInput;
	ImageView clearButton;
	/**
	 * Updated on each text change. It stays null if the user never types, and then the search
	 * action sends null.
	 */
	String searchText ;
	private TextView allDocumentsView;
	private TextView allAudiosView;
	private TextView allVideosView;
	private TextView allImagesView;
	private TextView allPackagesView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.fanw_sd_searchview);
	    
	    backButton = (ImageView) findViewById(R.id.txt_left_title);
	    searchInput = (EditText) findViewById(R.id.search_et_input);
	    clearButton = (ImageView) findViewById(R.id.search_iv_delete); 
	    allDocumentsView = (TextView) findViewById(R.id.tv_all_documents);
	    allAudiosView = (TextView) findViewById(R.id.tv_all_audios);
	    allVideosView = (TextView) findViewById(R.id.tv_all_videos);
	    allImagesView = (TextView) findViewById(R.id.tv_all_images);
	    allPackagesView = (TextView) findViewById(R.id.tv_all_packages);
	    
	    backButton.setOnClickListener(this);
	    clearButton.setOnClickListener(this);
	    allDocumentsView.setOnClickListener(this);
	    allAudiosView.setOnClickListener(this);
	    allVideosView.setOnClickListener(this);
	    allImagesView.setOnClickListener(this); 
	    allPackagesView.setOnClickListener(this);
	    
        // Hidden at start because the input is empty. The watcher shows it once text appears.
        BoltApi.hideView(clearButton);
	    searchInput.setFocusable(true);
	    searchInput.setFocusableInTouchMode(true);
	    searchInput.requestFocus();
	    // Forces the keyboard open so typing can start at once in the focused input.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
         
	    searchInput.addTextChangedListener(new TextWatcher() {
	    	public void onTextChanged(CharSequence s, int start, int before,
					int count) {

	    		// Any non-empty text shows the clear icon. `setText("")` from the clear button
	    		// comes back here with length 0 and hides it again.
	    		if(s.length() > 0 ){
	    			 BoltApi.showView(clearButton);
	    		}else{
	    			 BoltApi.hideView(clearButton);
	    		}
	    		searchText = s.toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				
			}
		 });
	    
	    searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    		boolean result = false;
	    		// Only the search action is consumed. Other actions return false so default
	    		// handling still runs.
	    		if(actionId == EditorInfo.IME_ACTION_SEARCH){
	    			Intent it = new Intent();
	    			it.putExtra("search_name", searchText);
	    			setResult(1000, it);
	    			finish();
	    			overridePendingTransition(0, R.anim.base_slide_right_out);
	    			result = true;
	    		}
				return result;
			}
		 });	    
	    
	}
	
	@Override
	public void onClick(View view) {
 
		// Empty intent used by the category results. The back and clear branches ignore it.
		Intent it = new Intent();
		if(view.getId()==R.id.txt_left_title){
			// Back finishes without `setResult`, so the caller gets the default canceled result.
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}else if(view.getId()==R.id.search_iv_delete){
			// Stays on screen; the watcher then hides the clear icon and sets `searchText` to "".
			searchInput.setText("");
		}else if(view.getId()==R.id.tv_all_documents){
			// Result codes by category: documents 8, audios 2, videos 4, images 100, packages 16.
			setResult(8, it);
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}else if(view.getId()==R.id.tv_all_audios){
			setResult(2, it);
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}else if(view.getId()==R.id.tv_all_videos){
			setResult(4, it);
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}else if(view.getId()==R.id.tv_all_images){
			setResult(100, it);
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}else if(view.getId()==R.id.tv_all_packages){
			setResult(16, it);
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}
		
	}
}
