/*
 * Shows a TMA one multiple-choice question at a time and renders the question and option text as
 * TeX in five WebViews that run the MathJax bundled in the app's assets. It records the option
 * chosen for each question and posts all choices to the server. Questions arrive through the
 * static tmaQuestions list and tma_id, which must be set before the activity starts. CURRENT_PAGE
 * indexes that list, and every refresh reads the question at that index: updateSelectedQuestion
 * redraws the page after each move, and ImageThread fetches any diagram off the UI thread. Each
 * answer change is saved through EduPortalDataHandler; on the last page doNext checks that every
 * question is answered before SubmitTask sends them and updateSubmitResponse reports the result.
 */
package com.valroren.nouneduportal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.model.JSonResponse;
import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.model.TMAQuestion;
import com.valroren.nouneduportal.network.HttpClient;
import com.valroren.nouneduportal.operations.JsonResponseOperation;
import com.valroren.nouneduportal.views.ExpandableImageView;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TMAQuestionActivity extends AppCompatActivity {

	/**
	 * Read only by SubmitTask when it builds the request, so a caller must set them before a
	 * submission can succeed.
	 */
	public static String course_code,course_title;
	public static String tma_id;
	/**
	 * Zero-based index into tmaQuestions of the question on screen. ImageThread compares a
	 * question's question_no with CURRENT_PAGE + 1 to decide whether its download still belongs on
	 * screen.
	 */
	public int CURRENT_PAGE = 0;
	TextView question_no,no_of_questions;
	WebView question_webview,option_a_webview,option_b_webview,option_c_webview,option_d_webview;
	ExpandableImageView diagram;
	RadioButton option_a,option_b,option_c,option_d;
	ProgressDialog mLoadingDialog;
	SubmitTask submitTask;
	public static final int DIALOG_TASKING = 1;
	/**
	 * Shared with the launching code. It must hold at least one question before onCreate, which
	 * reads index 0. Each answer is -1 when unanswered or 0 to 3 for options A to D, and the whole
	 * list is saved again after every change.
	 */
	public static ArrayList<TMAQuestion> tmaQuestions;
	String message, title;
	AlertDialog alertDialog;
	MenuItem previous,next,action_latex;
	TextView no_formulas;
	/**
	 * Font size given to every MathJax span. onCreate rescales it from the screen width before any
	 * page is built.
	 */
	String percentage = "100%";
	/**
	 * show_latex chooses between rendered formulas and plain radio text. updating_radios is raised
	 * while resetRadios clears the buttons, so the listeners do not record those unchecks as
	 * answers.
	 */
	boolean show_latex = true,clearing = true,updating_radios = false,confirmDraft,busy = false;
	int type;
	String response = null;

	/**
	 * Requests portrait again whenever a configuration change is delivered here, matching the
	 * request made in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Makes text safe inside a single-quoted JavaScript string. Newlines are dropped, letters,
	 * digits and spaces pass through, and every other char becomes a JavaScript unicode escape.
	 * OR-ing 0x10000 forces five hex digits, so substring(1) keeps a zero-padded four: a backslash
	 * (hex 5C) gives 1005c, trimmed to 005c. TeX commands, quotes and semicolons therefore reach
	 * the page intact.
	 */
	private String doubleEscapeTeX(String s) {
		StringBuilder ans = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\n') continue;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
				ans.append(c);
			} else {
				ans.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
			}
		}
		return ans.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tma_question_layout);
		// Portrait is requested from the start; onConfigurationChanged repeats the request.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The toolbar title is the TMA id, and the up arrow is handled in onOptionsItemSelected.
		getSupportActionBar().setTitle(tma_id);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screen_width = metrics.widthPixels;
		// Scales the font from a 480-pixel-wide baseline using integer division: 1080 px gives
		// 225%, 720 px gives 150% and 480 px gives 100%.
		percentage = (screen_width*100/480)+"%";
		question_no = (TextView)findViewById(R.id.question_no);
		no_of_questions = (TextView)findViewById(R.id.no_of_questions);
		question_webview = (WebView)findViewById(R.id.question_webview);
		no_formulas = (TextView)findViewById(R.id.no_formulas);
		diagram = (ExpandableImageView)findViewById(R.id.diagram);

		option_a = (RadioButton)findViewById(R.id.option_a);
		option_b = (RadioButton)findViewById(R.id.option_b);
		option_c = (RadioButton)findViewById(R.id.option_c);
		option_d = (RadioButton)findViewById(R.id.option_d);
		// Any checked change on this button, whether it becomes checked or unchecked, records
		// option A for the current question unless resetRadios is running. The listener then saves
		// the list and lets resetRadios leave only the stored choice checked.
		option_a.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton n, boolean isChecked) {
				if(!updating_radios){
					tmaQuestions.get(CURRENT_PAGE).answer = 0;
					EduPortalDataHandler.getInstance(TMAQuestionActivity.this).addTMAQuestions(tmaQuestions,tma_id);
					resetRadios();
				}
			}
		});

		// Same as option A, but records 1.
		option_b.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton n, boolean isChecked) {
				if(!updating_radios){
					tmaQuestions.get(CURRENT_PAGE).answer = 1;
					EduPortalDataHandler.getInstance(TMAQuestionActivity.this).addTMAQuestions(tmaQuestions,tma_id);
					resetRadios();
				}
			}
		});

		// Same as option A, but records 2.
		option_c.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton n, boolean isChecked) {
				if(!updating_radios){
					tmaQuestions.get(CURRENT_PAGE).answer = 2;
					EduPortalDataHandler.getInstance(TMAQuestionActivity.this).addTMAQuestions(tmaQuestions,tma_id);
					resetRadios();
				}
			}
		});

		// Same as option A, but records 3.
		option_d.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton n, boolean isChecked) {
				if(!updating_radios){
					tmaQuestions.get(CURRENT_PAGE).answer = 3;
					EduPortalDataHandler.getInstance(TMAQuestionActivity.this).addTMAQuestions(tmaQuestions,tma_id);
					resetRadios();
				}
			}
		});

		question_webview.getSettings().setJavaScriptEnabled(true);
		question_webview.getSettings().setBuiltInZoomControls(true); // Enable pinch to zoom
		question_webview.getSettings().setDefaultZoom(ZoomDensity.FAR);
		// Loads a page that holds no question text yet. Its MathJax config enables TeX input,
		// HTML-CSS output with automatic line breaks, and toMathML. The green 'math' span is
		// filled later through javascript: URLs, which need this page to have finished loading.
		question_webview.loadDataWithBaseURL("http://bar/",
				"<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false," +
						" jax: ['input/TeX','output/HTML-CSS']," +
						" extensions: ['tex2jax.js','toMathML.js'],"+
						" TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] },"+
						" 'HTML-CSS': {linebreaks: { automatic: true, width: '90% container' } }"+
						"});</script><script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script>"
						+ "<script type='text/javascript'>getLiteralMML = function() {math=MathJax.Hub.getAllJax('math')[0];mml=math.root.toMathML(''); return mml;}; "
						+ "getEscapedMML = function() {math=MathJax.Hub.getAllJax('math')[0];mml=math.root.toMathMLquote(getLiteralMML()); return mml;}</script>"
						+ "<span id='math' style='font-size: "+percentage+"; color: #159218'></span>"
						+ "<pre><span id='mmlout' style='font-size: "+percentage+"; color: #159218'></span></pre>",
				"text/html", "utf-8", "");

		// Exposes clipMML to page scripts as injectedObject; clipMML writes the text it is given
		// to the clipboard.
		question_webview.addJavascriptInterface(new JsObject() {
			@JavascriptInterface
			public void clipMML( String txt) {
				ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(txt);
			}
		}, "injectedObject");
		// The plain-text copy of the question starts hidden because show_latex starts true, so
		// formulas show by default.
		no_formulas.setText(tmaQuestions.get(CURRENT_PAGE).course_title);
		no_formulas.setVisibility(View.GONE);
		// The page loads asynchronously, so javascript: calls made by updateSelectedQuestion
		// during onCreate can run before the 'math' span exists. This callback repeats the
		// injection for whichever question is current once loading finishes.
		question_webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				TMAQuestion q = tmaQuestions.get(CURRENT_PAGE);

				question_webview.loadUrl("javascript:document.getElementById('mmlout').innerHTML='';");
				// The Java literal becomes a JS string that starts with backslash-bracket, the
				// display-math delimiter. Spaces become a TeX medium space and each $$ also
				// becomes one, so words stay apart and no dollar sign closes the math early: 'x =
				// 2' turns into 'x \; = \; 2' before escaping.
				question_webview.loadUrl("javascript:document.getElementById('math').textContent='\\\\[ "
						+doubleEscapeTeX(q.course_title.trim().replace(" ", " \\; ").replace("$$", " \\; "))
						+ " \\\\]';");

				// Asks MathJax to typeset the newly set text; without this call the raw TeX stays
				// on screen.
				question_webview.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
				question_webview.loadUrl("javascript:document.getElementById('mmlout').style.fontSize='"+(percentage)+"'");
				question_webview.loadUrl("javascript:document.getElementById('math').style.fontSize='"+(percentage)+"'");
				question_webview.invalidate();
			}
		});

		no_of_questions.setText(String.valueOf(tmaQuestions.size()));
		// The option WebViews must exist before updateSelectedQuestion runs, because it writes
		// into them through updateQuestionOptions.
		initializeQuestionOptions();
		updateSelectedQuestion();
	}

	/**
	 * Redraws everything for the question at CURRENT_PAGE: plain and TeX question text, number,
	 * diagram, the four options and the menu state. Callers change CURRENT_PAGE before calling it.
	 */
	void updateSelectedQuestion(){
		TMAQuestion q = tmaQuestions.get(CURRENT_PAGE);
		no_formulas.setText(q.course_title);

		question_webview.loadUrl("javascript:document.getElementById('mmlout').innerHTML='';");
		question_webview.loadUrl("javascript:document.getElementById('math').textContent='\\\\[ "
				+doubleEscapeTeX(q.course_title.trim().replace(" ", " \\; ").replace("$$", " \\; "))
				+ " \\\\]';");
		question_webview.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
		question_webview.loadUrl("javascript:document.getElementById('mmlout').style.fontSize='"+(percentage)+"'");
		question_webview.loadUrl("javascript:document.getElementById('math').style.fontSize='"+(percentage)+"'");

		question_no.setText(String.valueOf(q.question_no));
		// A diagram shows only for a non-empty URL that is not the text "null"; otherwise its view
		// is removed from the layout.
		if(q.diagram_url!=null&&q.diagram_url.length()!=0&&!q.diagram_url.equalsIgnoreCase("null")){
			diagram.setVisibility(View.VISIBLE);
			// A bitmap stored earlier through EduPortalDataHandler shows at once. Without one, the
			// connecting drawable stands in until the download ends.
			Bitmap r = EduPortalDataHandler.getInstance(this).getTMAQuestionImage(String.valueOf(q.question_no),tma_id);
			if(r==null)diagram.setImageResource(R.drawable.connecting);
			else diagram.setImageBitmap(r);
			URL aURL = null;
			// Spaces are escaped for the URL. A malformed URL leaves aURL null, and openConnection
			// in the thread then throws into its failure path.
			try {
				aURL = new URL(q.diagram_url.replace(" ","%20"));
			} catch (Exception e) {
			}

			// r != null tells the thread that a stored image is already on screen, so a failed
			// download keeps that image instead of showing no_internet.
			ImageThread thread = new ImageThread(diagram,aURL,q.question_no,r!=null);
			thread.start();
		} else diagram.setVisibility(View.GONE);
		updateQuestionOptions(q);
		// Keeps Previous and the Next or Finish title in step with the new page.
		updateMenus();
	}


	/**
	 * Sets up the four option WebViews with the same MathJax page as the question, but with
	 * left-aligned display math and red text. Each onPageFinished refills its option for the
	 * current question, covering writes that happen before the page exists.
	 */
	void initializeQuestionOptions(){
		option_a_webview = (WebView)findViewById(R.id.option_a_webview);
		option_a_webview.getSettings().setJavaScriptEnabled(true);
		option_a_webview.getSettings().setBuiltInZoomControls(true); // Enable pinch to zoom
		option_a_webview.getSettings().setDefaultZoom(ZoomDensity.FAR);

		option_a_webview.loadDataWithBaseURL("http://bar/",
				"<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false," +
						" jax: ['input/TeX','output/HTML-CSS'], "  +
						" displayAlign: 'left',"  +
						"extensions: ['tex2jax.js','toMathML.js'],"+
						" TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] },"+
						" 'HTML-CSS': {linebreaks: { automatic: true, width: '90% container' } }"+
						"});</script><script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script>"
						+ "<script type='text/javascript'>getLiteralMML = function() {math=MathJax.Hub.getAllJax('math')[0];mml=math.root.toMathML(''); return mml;}; "
						+ "getEscapedMML = function() {math=MathJax.Hub.getAllJax('math')[0];mml=math.root.toMathMLquote(getLiteralMML()); return mml;}</script>"
						+ "<span id='math' style='font-size: "+percentage+"; color: #FF0000'></span>"
						+ "<pre><span id='mmlout' style='font-size: "+percentage+"; color: #FF0000'></span></pre>",
				"text/html", "utf-8", "");

		option_a_webview.addJavascriptInterface(new JsObject() {
			@JavascriptInterface
			public void clipMML( String txt) {
				ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(txt);
			}
		}, "injectedObject");
		// Fills option A once its page has loaded, reading the question current at that moment
		// rather than the one current when setup ran.
		option_a_webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				TMAQuestion q = tmaQuestions.get(CURRENT_PAGE);
				option_a_webview.loadUrl("javascript:document.getElementById('mmlout').innerHTML='';");
				option_a_webview.loadUrl("javascript:document.getElementById('math').textContent='\\\\[ "
						+doubleEscapeTeX(q.option_a.trim().replace(" ", " \\; ").replace("$$", " \\; "))
						+ " \\\\]';");
				option_a_webview.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
				option_a_webview.loadUrl("javascript:document.getElementById('mmlout').style.fontSize='"+(percentage)+"'");
				option_a_webview.loadUrl("javascript:document.getElementById('math').style.fontSize='"+(percentage)+"'");
				option_a_webview.invalidate();
			}
		});

		option_b_webview = (WebView)findViewById(R.id.option_b_webview);
		option_b_webview.getSettings().setJavaScriptEnabled(true);
		option_b_webview.getSettings().setBuiltInZoomControls(true); // Enable pinch to zoom
		option_b_webview.getSettings().setDefaultZoom(ZoomDensity.FAR);
		option_b_webview.loadDataWithBaseURL("http://bar/",
				"<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false," +
						" jax: ['input/TeX','output/HTML-CSS'], "  +
						" displayAlign: 'left',"  +
						"extensions: ['tex2jax.js','toMathML.js'],"+
						" TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] },"+
						" 'HTML-CSS': {linebreaks: { automatic: true, width: '90% container' } }"+
						"});</script><script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script>"
						+ "<script type='text/javascript'>getLiteralMML = function() {math=MathJax.Hub.getAllJax('math')[0];mml=math.root.toMathML(''); return mml;}; "
						+ "getEscapedMML = function() {math=MathJax.Hub.getAllJax('math')[0];mml=math.root.toMathMLquote(getLiteralMML()); return mml;}</script>"
						+ "<span id='math' style='font-size: "+percentage+"; color: #FF0000'></span>"
						+ "<pre><span id='mmlout' style='font-size: "+percentage+"; color: #FF0000'></span></pre>",
				"text/html", "utf-8", "");

		option_b_webview.addJavascriptInterface(new JsObject() {
			@JavascriptInterface
			public void clipMML( String txt) {
				ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(txt);
			}
		}, "injectedObject");
		option_b_webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				TMAQuestion q = tmaQuestions.get(CURRENT_PAGE);
				option_b_webview.loadUrl("javascript:document.getElementById('mmlout').innerHTML='';");
				option_b_webview.loadUrl("javascript:document.getElementById('math').textContent='\\\\[ "
						+doubleEscapeTeX(q.option_b.trim().replace(" ", " \\; ").replace("$$", " \\; "))
						+ " \\\\]';");
				option_b_webview.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
				option_b_webview.loadUrl("javascript:document.getElementById('mmlout').style.fontSize='"+(percentage)+"'");
				option_b_webview.loadUrl("javascript:document.getElementById('math').style.fontSize='"+(percentage)+"'");
				option_b_webview.invalidate();
			}
		});

		option_c_webview = (WebView)findViewById(R.id.option_c_webview);
		option_c_webview.getSettings().setJavaScriptEnabled(true);
		option_c_webview.getSettings().setBuiltInZoomControls(true); // Enable pinch to zoom
		option_c_webview.getSettings().setDefaultZoom(ZoomDensity.FAR);
		option_c_webview.loadDataWithBaseURL("http://bar/",
				"<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false," +
						" jax: ['input/TeX','output/HTML-CSS'], "  +
						" displayAlign: 'left',"  +
						"extensions: ['tex2jax.js','toMathML.js'],"+
						" TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] },"+
						" 'HTML-CSS': {linebreaks: { automatic: true, width: '90% container' } }"+
						"});</script><script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script>"
						+ "<script type='text/javascript'>getLiteralMML = function() {math=MathJax.Hub.getAllJax('math')[0];mml=math.root.toMathML(''); return mml;}; "
						+ "getEscapedMML = function() {math=MathJax.Hub.getAllJax('math')[0];mml=math.root.toMathMLquote(getLiteralMML()); return mml;}</script>"
						+ "<span id='math' style='font-size: "+percentage+"; color: #FF0000'></span>"
						+ "<pre><span id='mmlout' style='font-size: "+percentage+"; color: #FF0000'></span></pre>",
				"text/html", "utf-8", "");

		option_c_webview.addJavascriptInterface(new JsObject() {
			@JavascriptInterface
			public void clipMML( String txt) {
				ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(txt);
			}
		}, "injectedObject");
		option_c_webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				TMAQuestion q = tmaQuestions.get(CURRENT_PAGE);
				option_c_webview.loadUrl("javascript:document.getElementById('mmlout').innerHTML='';");
				option_c_webview.loadUrl("javascript:document.getElementById('math').textContent='\\\\[ "
						+doubleEscapeTeX(q.option_c.trim().replace(" ", " \\; ").replace("$$", " \\; "))
						+ " \\\\]';");
				option_c_webview.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
				option_c_webview.loadUrl("javascript:document.getElementById('mmlout').style.fontSize='"+(percentage)+"'");
				option_c_webview.loadUrl("javascript:document.getElementById('math').style.fontSize='"+(percentage)+"'");
				option_c_webview.invalidate();
			}
		});

		option_d_webview = (WebView)findViewById(R.id.option_d_webview);
		option_d_webview.getSettings().setJavaScriptEnabled(true);
		option_d_webview.getSettings().setBuiltInZoomControls(true); // Enable pinch to zoom
		option_d_webview.getSettings().setDefaultZoom(ZoomDensity.FAR);
		option_d_webview.loadDataWithBaseURL("http://bar/",
				"<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false," +
						" jax: ['input/TeX','output/HTML-CSS'],"  +
						" displayAlign: 'left',"  +
						"extensions: ['tex2jax.js','toMathML.js'],"+
						" TeX: { extensions: ['AMSmath.js','AMSsymbols.js','noErrors.js','noUndefined.js'] },"+
						" 'HTML-CSS': {linebreaks: { automatic: true, width: '90% container' } }"+
						"});</script><script type='text/javascript' src='file:///android_asset/MathJax/MathJax.js'></script>"
						+ "<script type='text/javascript'>getLiteralMML = function() {math=MathJax.Hub.getAllJax('math')[0];mml=math.root.toMathML(''); return mml;}; "
						+ "getEscapedMML = function() {math=MathJax.Hub.getAllJax('math')[0];mml=math.root.toMathMLquote(getLiteralMML()); return mml;}</script>"
						+ "<span id='math' style='font-size: "+percentage+"; color: #FF0000'></span>"
						+ "<pre><span id='mmlout' style='font-size: "+percentage+"; color: #FF0000'></span></pre>",
				"text/html", "utf-8", "");

		option_d_webview.addJavascriptInterface(new JsObject() {
			@JavascriptInterface
			public void clipMML( String txt) {
				ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(txt);
			}
		}, "injectedObject");
		option_d_webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				TMAQuestion q = tmaQuestions.get(CURRENT_PAGE);
				option_d_webview.loadUrl("javascript:document.getElementById('mmlout').innerHTML='';");
				option_d_webview.loadUrl("javascript:document.getElementById('math').textContent='\\\\[ "
						+doubleEscapeTeX(q.option_d.trim().replace(" ", " \\; ").replace("$$", " \\; "))
						+ " \\\\]';");
				option_d_webview.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
				option_d_webview.loadUrl("javascript:document.getElementById('mmlout').style.fontSize='"+(percentage)+"'");
				option_d_webview.loadUrl("javascript:document.getElementById('math').style.fontSize='"+(percentage)+"'");
				option_d_webview.invalidate();
			}
		});
	}

	/**
	 * Makes the buttons match the stored answer. All four are cleared while updating_radios is
	 * raised so the listeners ignore the change; then the button for answer 0 to 3 is checked. An
	 * answer of -1, or any other value, leaves none checked.
	 */
	void resetRadios(){
		updating_radios = true;
		option_a.setChecked(false);
		option_b.setChecked(false);
		option_c.setChecked(false);
		option_d.setChecked(false);
		updating_radios = false;
		switch (tmaQuestions.get(CURRENT_PAGE).answer){
			case 0:{
				option_a.setChecked(true);
				break;
			}
			case 1:{
				option_b.setChecked(true);
				break;
			}
			case 2:{
				option_c.setChecked(true);
				break;
			}
			case 3:{
				option_d.setChecked(true);
				break;
			}
		}
	}

	/**
	 * In formula mode the radio labels are emptied and each option's WebView gets its TeX.
	 * Otherwise the WebViews are hidden and the raw option text goes on the radios. Both paths end
	 * with resetRadios, so the checked button matches the stored answer.
	 */
	void updateQuestionOptions(TMAQuestion q){
		if(show_latex){
			option_a.setText("");
			option_b.setText("");
			option_c.setText("");
			option_d.setText("");
			option_a_webview.setVisibility(View.VISIBLE);
			option_b_webview.setVisibility(View.VISIBLE);
			option_c_webview.setVisibility(View.VISIBLE);
			option_d_webview.setVisibility(View.VISIBLE);
			option_a_webview.loadUrl("javascript:document.getElementById('mmlout').innerHTML='';");
			option_a_webview.loadUrl("javascript:document.getElementById('math').textContent='\\\\[ "
					+doubleEscapeTeX(q.option_a.trim().replace(" ", " \\; ").replace("$$", " \\; "))
					+ " \\\\]';");
			option_a_webview.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
			option_a_webview.loadUrl("javascript:document.getElementById('mmlout').style.fontSize='"+(percentage)+"'");
			option_a_webview.loadUrl("javascript:document.getElementById('math').style.fontSize='"+(percentage)+"'");

			option_b_webview.loadUrl("javascript:document.getElementById('mmlout').innerHTML='';");
			option_b_webview.loadUrl("javascript:document.getElementById('math').textContent='\\\\[ "
					+doubleEscapeTeX(q.option_b.trim().replace(" ", " \\; ").replace("$$", " \\; "))
					+ " \\\\]';");
			option_b_webview.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
			option_b_webview.loadUrl("javascript:document.getElementById('mmlout').style.fontSize='"+(percentage)+"'");
			option_b_webview.loadUrl("javascript:document.getElementById('math').style.fontSize='"+(percentage)+"'");

			option_c_webview.loadUrl("javascript:document.getElementById('mmlout').innerHTML='';");
			option_c_webview.loadUrl("javascript:document.getElementById('math').textContent='\\\\[ "
					+doubleEscapeTeX(q.option_c.trim().replace(" ", " \\; ").replace("$$", " \\; "))
					+ " \\\\]';");
			option_c_webview.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
			option_c_webview.loadUrl("javascript:document.getElementById('mmlout').style.fontSize='"+(percentage)+"'");
			option_c_webview.loadUrl("javascript:document.getElementById('math').style.fontSize='"+(percentage)+"'");

			option_d_webview.loadUrl("javascript:document.getElementById('mmlout').innerHTML='';");
			option_d_webview.loadUrl("javascript:document.getElementById('math').textContent='\\\\[ "
					+doubleEscapeTeX(q.option_d.trim().replace(" ", " \\; ").replace("$$", " \\; "))
					+ " \\\\]';");
			option_d_webview.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
			option_d_webview.loadUrl("javascript:document.getElementById('mmlout').style.fontSize='"+(percentage)+"'");
			option_d_webview.loadUrl("javascript:document.getElementById('math').style.fontSize='"+(percentage)+"'");
		} else {
			option_a_webview.setVisibility(View.GONE);
			option_b_webview.setVisibility(View.GONE);
			option_c_webview.setVisibility(View.GONE);
			option_d_webview.setVisibility(View.GONE);
			option_a.setText(q.option_a);
			option_b.setText(q.option_b);
			option_c.setText(q.option_c);
			option_d.setText(q.option_d);
		}
		resetRadios();
	}

	/**
	 * The menu items are created after onCreate's first updateMenus call, which skipped them while
	 * they were null. Calling updateMenus here makes the first page start with Previous disabled.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.tma_question_menu, menu);
		previous = menu.findItem(R.id.action_previous);
		next = menu.findItem(R.id.action_next);
		action_latex = menu.findItem(R.id.action_latex);
		updateMenus();
		return true;
	}

	/**
	 * Previous is enabled from the second question on, and Next is titled finish on the last one:
	 * with 10 questions, CURRENT_PAGE 9 shows finish.
	 */
	void updateMenus(){
		if(previous!=null)previous.setEnabled(CURRENT_PAGE>0);
		if(next!=null)next.setTitle(CURRENT_PAGE==tmaQuestions.size() - 1?R.string.action_finish:R.string.action_next);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success;
		switch (item.getItemId()) {
			case android.R.id.home:{
				// Up button: navigate to the parent activity
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				// CLEAR_TOP together with SINGLE_TOP returns to the existing parent instance
				// instead of stacking a new one.
				upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				NavUtils.navigateUpTo(this, upIntent);
				return true;
			}
			case R.id.action_previous:{
				doBack();
				return true;
			}
			// The item's checked state holds the current mode. Tapping flips it, switches between
			// the TeX question view and the plain no_formulas text, and redraws the options in the
			// new mode.
			case R.id.action_latex:{
				if(item.isChecked()){
					item.setChecked(false);
					item.setTitle("Show Formulas");
					question_webview.setVisibility(View.GONE);
					no_formulas.setVisibility(View.VISIBLE);
					show_latex =  false;
					updateQuestionOptions(tmaQuestions.get(CURRENT_PAGE));
				} else {
					item.setChecked(true);
					item.setTitle("No Formulas");
					question_webview.setVisibility(View.VISIBLE);
					no_formulas.setVisibility(View.GONE);
					show_latex =  true;
					updateQuestionOptions(tmaQuestions.get(CURRENT_PAGE));
				}
				return true;
			}
			case R.id.action_next:{
				doNext();
				return true;
			}
			default:{
				success = super.onOptionsItemSelected(item);
			}
		}
		return success;
	}

	/**
	 * Starts a submission only when Yes is chosen; No just closes the dialog.
	 */
	void confirmSubmit(){
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.app_name))
				.setMessage("Are you ready to submit this TMA?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A new task is created on each confirmation because an AsyncTask instance
						// can execute only once.
						new SubmitTask().execute();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				})
				.show();
	}

	/**
	 * Returns true, so doNext always goes on to advance the page or check completion.
	 */
	boolean validateToProceed(){
		return true;
	}

	/**
	 * Callers keep CURRENT_PAGE above zero: Previous is disabled on the first question, and
	 * onBackPressed calls this only from later questions.
	 */
	void doBack(){
		CURRENT_PAGE --;
		updateSelectedQuestion();
	}

	/**
	 * Before the last question this advances one page. On the last question it counts answers
	 * other than -1 and asks for confirmation only when all are answered; with 8 of 10 answered it
	 * shows "answered 8 out of 10" instead.
	 */
	void doNext(){
		if(validateToProceed()){
			if(CURRENT_PAGE ==tmaQuestions.size()-1){
				int answered = 0;
				for(int i=0;i<tmaQuestions.size();i++){
					if(tmaQuestions.get(i).answer!=-1)answered++;
				}
				if(answered==tmaQuestions.size()){
					confirmSubmit();
				} else {
					title = "INCOMPLETE";
					message = "Sorry, you have only answered "+answered+" out of "+tmaQuestions.size()+" questions.";
					setSingleMessage(false);
				}
			} else {
				CURRENT_PAGE++;
				updateSelectedQuestion();
			}
		} else setSingleMessage(false);
	}

	/**
	 * Shows the title and message fields, so callers set both first. With submitAfter true, OK
	 * also finishes the activity, which happens after a successful submission.
	 */
	void setSingleMessage(final boolean submitAfter){
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(submitAfter)finish();
			}
		});
		alertDialog.setIcon(R.mipmap.ic_launcher);
		alertDialog.show();
	}

	/**
	 * Returning false means Back on the first question leaves at once.
	 */
	boolean shouldAskForConfirm(){
		return false;
	}

	/**
	 * Back moves to the previous question and leaves the activity only from the first question.
	 */
	@Override
	public void onBackPressed(){
		if(CURRENT_PAGE==0){
			if(!shouldAskForConfirm()){
				super.onBackPressed();
			}
		} else doBack();
	}

	/**
	 * Downloads one question's diagram off the UI thread. It shows and stores the result only if
	 * that question is still on screen.
	 */
	class ImageThread extends Thread {
		ImageView imageView;

		URL aURL;

		int question_id;

		boolean has_image;

		ImageThread(ImageView imageView, URL url, int i,boolean has_img){
			this.imageView = imageView;
			this.aURL = url;
			this.question_id = i;
			this.has_image = has_img;
		}

		public void run() {
			try {
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inPurgeable = true; //Tell to gc that whether it needs free memory, the Bitmap can be cleared
				// Sample size follows a 1440-pixel-high baseline in integer division: a 720-pixel
				// screen gives 2 (half width and height), 1280 gives 1, and 1920 gives 0, which
				// BitmapFactory treats as full size.
				bmOptions.inSampleSize = 1440/size.y;
				bmOptions.inDither = false;

				URLConnection conn = aURL.openConnection();
				conn.connect();
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				final Bitmap bm = BitmapFactory.decodeStream(bis, null, bmOptions);

				bis.close();
				// A null decode is turned into an exception so it takes the same failure path as a
				// network error.
				if(bm==null)throw new Exception("No Internet");
				// Comparing question_no with CURRENT_PAGE + 1 drops a download that finishes after
				// the user has moved on, so it is never drawn over another question.
				if(question_id==CURRENT_PAGE+1){
					runOnUiThread(new Runnable(){
						public void run() {
							diagram.setImageBitmap(bm);
							// Stores the downloaded bitmap so the next visit to this question
							// shows it before any download starts.
							EduPortalDataHandler.getInstance(TMAQuestionActivity.this).updateTMAQuestionImage(String.valueOf(question_id), tma_id, bm);
						}
					});
				}
			} catch (Exception e) {
				if(question_id==CURRENT_PAGE+1){
					runOnUiThread(new Runnable(){
						public void run() {
							// Keeps a stored image rather than replacing it with the no_internet
							// drawable.
							if(!has_image)diagram.setImageResource(R.drawable.no_internet);
						}
					});
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the progress dialog for showDialog(DIALOG_TASKING). It cannot be cancelled by Back or
	 * by an outside touch, so it stays until onPostExecute dismisses it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
			case DIALOG_TASKING:{
				mLoadingDialog = new ProgressDialog(this);
				mLoadingDialog.setTitle("");
				mLoadingDialog.setMessage("Submitting Courses");
				mLoadingDialog.setCancelable(false);
				mLoadingDialog.setCanceledOnTouchOutside(false);
				return mLoadingDialog;
			}
			default:{
				return super.onCreateDialog(id);
			}
		}
	}

	/**
	 * Posts all choices. onPreExecute shows the progress dialog, the request runs in the
	 * background, and onPostExecute closes the dialog and hands the parsed response to
	 * updateSubmitResponse.
	 */
	private class SubmitTask extends AsyncTask<Void, Void, Void> {

		JSonResponse jSonResponse;
		public boolean closed = false;
		boolean successfull = false;

		@Override
		protected void onPreExecute(){
			showDialog(TMAQuestionActivity.DIALOG_TASKING);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Joins the letters in list order, so answers 2, 0, 3 give "C,A,D". Each answer
				// indexes ss, and doNext reaches submission only when no answer is -1.
				String tma_choices = "";
				String [] ss = new String[]{"A","B","C","D"};
				for(int i=0;i<tmaQuestions.size();i++){
					if(tma_choices.length()>0)tma_choices+=",";
					tma_choices+=ss[tmaQuestions.get(i).answer];
				}
				// Credentials come from the stored student profile, and its token is sent as
				// stu_password.
				StudentProfile profile = EduPortalDataHandler.getInstance(TMAQuestionActivity.this).getStudentProfile();
				String request_type = "submit_tma";
				String post_content = "request_type="+request_type+"&matric_no="+URLEncoder.encode(profile.matric_no, "UTF-8")+"&stu_password="+URLEncoder.encode(profile.token, "UTF-8")+
						"&tma_id="+URLEncoder.encode(tma_id, "UTF-8")+"&course_code="+URLEncoder.encode(course_code, "UTF-8")+"&code_hypen_title="+URLEncoder.encode(course_code+" - "+course_title, "UTF-8")+"&tma_choices="+URLEncoder.encode(tma_choices, "UTF-8");
				// Every value is encoded, e.g. "ABC101 - Arts & Culture" is sent as
				// "ABC101+-+Arts+%26+Culture", so no space is left for this to replace.
				post_content = post_content.replace(" ","%20");
				JsonResponseOperation jsonObjectOperation = new JsonResponseOperation(null,post_content);
				jSonResponse = jsonObjectOperation.parseResponse(HttpClient.sendRequest(jsonObjectOperation));
			} catch (Exception e) {
				// After a caught failure jSonResponse stays null, so updateSubmitResponse replaces
				// this title and message with its network text.
				title = "ERROR";message = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// The progress dialog is dismissed before the result dialog appears.
			dismissDialog(TMAQuestionActivity.DIALOG_TASKING);
			updateSubmitResponse(jSonResponse);
		}
	}

	/**
	 * A null response produces the network message. Otherwise the server's status and message are
	 * shown, and only a status equal to SUCCESS, ignoring case, closes the activity when OK is
	 * tapped.
	 */
	void updateSubmitResponse(JSonResponse jSonResponse){
		if (jSonResponse == null) {
			Log.w(getClass().getName(), "Posts is null");
			title = "network error";message = "No network or server currently unavailable, please try again later.";
			setSingleMessage(false);
		} else {
			title = jSonResponse.respone_status;message = jSonResponse.response_message;
			if (jSonResponse.respone_status .equalsIgnoreCase ("SUCCESS")) setSingleMessage(true);
			else setSingleMessage(false);
		}
	}

	/**
	 * RadioGroup-style toggle. Selecting the stored option again clears the answer to -1, a
	 * checked different option becomes the answer, and an id outside the four sets -1. The list is
	 * saved in every case.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton radio = (RadioButton) findViewById(checkedId);
		switch (checkedId){
			case R.id.option_a:{
				if(tmaQuestions.get(CURRENT_PAGE).answer==0)tmaQuestions.get(CURRENT_PAGE).answer = -1;
				else {
					if(radio.isChecked())tmaQuestions.get(CURRENT_PAGE).answer = 0;
				}
				break;
			}
			case R.id.option_b:{
				if(tmaQuestions.get(CURRENT_PAGE).answer==1)tmaQuestions.get(CURRENT_PAGE).answer = -1;
				else {
					if(radio.isChecked())tmaQuestions.get(CURRENT_PAGE).answer = 1;
				}
				break;
			}
			case R.id.option_c:{
				if(tmaQuestions.get(CURRENT_PAGE).answer==2)tmaQuestions.get(CURRENT_PAGE).answer = -1;
				else {
					if(radio.isChecked())tmaQuestions.get(CURRENT_PAGE).answer = 2;
				}
				break;
			}
			case R.id.option_d:{
				if(tmaQuestions.get(CURRENT_PAGE).answer==3)tmaQuestions.get(CURRENT_PAGE).answer = -1;
				else {
					if(radio.isChecked())tmaQuestions.get(CURRENT_PAGE).answer = 3;
				}
				break;
			}
			default:{
				tmaQuestions.get(CURRENT_PAGE).answer = -1;
			}
		}
		EduPortalDataHandler.getInstance(this).addTMAQuestions(tmaQuestions,tma_id);
	}

	// Object exposed to the MathJax pages as "injectedObject"
	class JsObject {
		/**
		 * The annotation lets page scripts call toString on the bridge; the anonymous subclasses
		 * above add clipMML.
		 */
		@Override
		@JavascriptInterface
		public String toString() { return "injectedObject"; }
	}
}
