/*
 * Shows a modal, half-transparent dialog with a round progress bar and a message while a download
 * runs. initDialog inflates and shows the dialog, and the two-argument constructor calls it
 * itself. Callers then push values through setProgress and close the dialog with colseDialog. The
 * progress view exists only after initDialog, so setProgress needs that call first.
 */
package com.brimefen.portal.lty.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brimefen.portal.lty.R;

/**
 * 下载进度框
 *
 */
public class UpdateProgressBar  {
	Context context;
	Dialog dialog;
	private RoundProgressBar progressBar;
	private TextView msg_init;
	private String down_msg="更新中...";
	
	public UpdateProgressBar(Context context) {
		super();
		this.context = context;
		// This constructor only creates the dialog and neither inflates nor shows it, while
		// down_msg keeps its default.
		dialog=new Dialog(context, R.style.dialog);
		dialog.setOnCancelListener(onCancelListener);
	}
	
	public UpdateProgressBar(Context context,String msg) {
		super();
		this.context = context;
		down_msg=msg;
		dialog=new Dialog(context, R.style.dialog);
		dialog.setOnCancelListener(onCancelListener);
		initDialog();
	}

	@SuppressLint("NewApi") public void initDialog(){
		LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    View view = inflater.inflate(R.layout.myprogressbar, null); 
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.setContentView(view); 
	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();    
	    // An alpha of 0.5 makes the whole dialog window half transparent.
	    lp.alpha = 0.5f;  
	    dialog.getWindow().setAttributes(lp);
	    
	    progressBar=(RoundProgressBar) dialog.findViewById(R.id.progressBar1);
	    msg_init=(TextView) dialog.findViewById(R.id.down_msg);
	    // An empty message leaves the layout's own text in place.
	    if(!down_msg.isEmpty()){
	    	msg_init.setText(down_msg);
	    }
	    // With a maximum of 100, setProgress takes a percentage, so 42 fills 42 of 100.
	    progressBar.setMax(100);
	    progressBar.setProgress(0);
	    if(!dialog.isShowing()){
	    	dialog.show();
	    }
	    
	}
	
	//支持返回按钮关闭dialog
	DialogInterface.OnCancelListener onCancelListener=new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
		}
	};

	 /**
	  * The long is cast to int with no range check.
	  */
	 public void setProgress(long progressValue){
		 progressBar.setProgress((int)progressValue);
	 }

 	public void colseDialog(){
 		// It dismisses only when the dialog is showing, so repeated calls do nothing.
 		if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
 	}

		public boolean isShowing(){
			return dialog.isShowing();
		}


}
