/*
 * Shows one Notice passed as a Serializable extra under "notice": its title and add time go into
 * text views, and its contents go into a WebView as HTML. The back button finishes the activity.
 */
package com.alvilix.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alvilix.driver.model.Notice;

public class NoticeDetailActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private TextView txt_title;
	private TextView txt_addtime;
	private WebView wv_content;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticedetail);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_addtime = (TextView) findViewById(R.id.txt_addtime);
		wv_content = (WebView) findViewById(R.id.wv_content);

		// Runs after every findViewById above, because initView writes straight into those fields.
		initView();
	}

	private void initView() {
		Notice notice = (Notice) getIntent().getExtras().getSerializable(
				"notice");

		txt_title.setText(notice.getTitle());
		txt_addtime.setText(notice.getAddTime());
		// The contents string is placed inside a div with fixed colour, line height and font size,
		// then loaded with no base URL or history URL.
		wv_content.loadDataWithBaseURL(
				null,
				"<div style='color:#444;line-height:35px;font-size:24px'>"
						+ notice.getContents() + "</div>", "text/html", "utf-8",
				null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
