/*
 * Hosts the game as a Cocos2d-x activity and connects its purchase requests to the billing
 * library's GameInterface. Each inAppBilling_* method records the requested product family in
 * itemNum and posts a message to mHandler. The handler runs on the thread that ran onCreate and
 * shows one of four prebuilt dialogs. A dialog's buy button turns the chosen row in select into an
 * item code and calls GameInterface.doBilling. payCallback later reads itemNum and select again
 * and reports the granted quantity through the native buy*Success methods. All of this state is
 * static, so onCreate must run before any purchase method is called.
 */
package com.peldeto.ccmx;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.lorleza.ccmx.R;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏入口主界面
 */
@TargetApi(17)
public class MainActivity extends Cocos2dxActivity {
	
	static {
		// Loads the native library before any native method below is invoked; static
		// initialisation runs when the class is first used.
		System.loadLibrary("game");
	}

	/**
	 * Tell the native side whether the start sound should play; onCreate calls one of them based
	 * on the billing library's music setting.
	 */
	public static native void setStartSoundOff();
	public static native void setStartSoundOn();

	/**
	 * Native callbacks that grant purchased goods; payCallback passes the quantity of the selected
	 * dialog row, for example 3 for the second magnet row.
	 */
	public static native void buyShadowSuccess(int count);
	public static native void buyMagneticSuccess(int count);
	public static native void buySkipSuccess(int count);
	/**
	 * Takes no count because the unlock purchase has only one option.
	 */
	public static native void buyChapterSuccess();
	

	/**
	 * Preferences file opened by inAppBilling_UnlockAll to decide whether the unlock offer is
	 * shown.
	 */
	SharedPreferences sp;

	/**
	 * Same instance as activity, but typed so exitGame can use it as a Context and finish it.
	 */
	public static MainActivity main;
	/**
	 * Returns the instance stored by the most recent onCreate, or null if onCreate has not yet
	 * run.
	 */
	public static Object cppCall(){
		return MainActivity.activity;
	}
	/**
	 * Shows the billing library's exit prompt. Confirming finishes the activity and ends the
	 * process, while cancelling only shows a toast. Needs main to have been set by onCreate.
	 */
	private static void exitGame() {
		GameInterface.exit(main, new GameInterface.GameExitCallback() {
			
			@Override
			public void onConfirmExit() {
				main.finish();
				System.exit(0);
			}
			
			@Override
			public void onCancelExit() {
				Toast.makeText(main, "取消退出", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sets itemNum before posting so payCallback can tell which family was bought; message 1
	 * selects the magnet dialog in the handler. Posting instead of showing the dialog directly
	 * lets this be called from a thread other than the one that owns mHandler.
	 */
	public void inAppBilling_Magnetic(int index){
		itemNum = 1;
		Message message = mHandler.obtainMessage();
		message.what = 1;
		mHandler.sendMessage(message);
		System.out.println("pay===========>inAppBilling_Magnetic");
		return;
	}
	
	/**
	 * Same pattern as inAppBilling_Magnetic, with itemNum and message 2 opening the shadow dialog.
	 */
	public void inAppBilling_Shadow(int index){
		itemNum = 2;
		Message message = mHandler.obtainMessage();
		message.what = 2;
		mHandler.sendMessage(message);
		System.out.println("pay===========>inAppBilling_Shadow");
		return;
	}
	
	/**
	 * Same pattern, with itemNum and message 3 opening the battery dialog.
	 */
	public void inAppBilling_Skip(int index){
		itemNum = 3;
		Message message = mHandler.obtainMessage();
		message.what = 3;
		mHandler.sendMessage(message);
		System.out.println("pay===========>inAppBilling_Skip");
		return;
	}
	
	/**
	 * Offers the unlock only while the stored "key" string is absent or empty. Otherwise message 0
	 * falls into the handler's default branch, which shows an already-purchased toast and leaves
	 * itemNum unchanged.
	 */
	public void inAppBilling_UnlockAll() {
		Message message = mHandler.obtainMessage();
		sp = MainActivity.this.getSharedPreferences("update", MODE_PRIVATE);          				
		if (sp.getString("key", "").equals("")) {
			itemNum = 4;
			message.what = 4;
			mHandler.sendMessage(message);
		} else {
			message.what = 0;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Created in onCreate on the thread that runs it, so messages posted here are handled on that
	 * thread; it is null before onCreate.
	 */
	static Handler mHandler;
	/**
	 * Row index in the open dialog. It is reset to 0 when a dialog is shown and read again by
	 * payCallback, so it always reflects the most recently shown dialog.
	 */
	private static int select;
	/**
	 * Stops dialogs from stacking: it is set when a dialog is shown and cleared by every dialog's
	 * dismiss listener, so requests made while a dialog is open are dropped.
	 */
	private static boolean builderIsShowing = false;
	/**
	 * Builders are configured once in onCreate, and each request builds and shows a fresh dialog
	 * from them.
	 */
	private static AlertDialog.Builder magneticBuilder;
	private static AlertDialog.Builder shadowBuilder;
	private static AlertDialog.Builder unlockAllBuilder;
	private static AlertDialog.Builder skipBuilder;

	public static Object activity;
    /**
     * Product family of the last request (1 magnet, 2 shadow, 3 battery, 4 unlock); it stays 0
     * until the first request.
     */
    public static int itemNum = 0;
    public static int buyIndex = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.activity = this;
		MainActivity.main = this;

        mHandler =new Handler(){
          @Override
          public void handleMessage(Message msg) {
        	  // Dispatches on the code posted by the inAppBilling_* methods. Codes 1 to 4 open the
        	  // matching dialog only if none is open, and code 5 finishes the activity and ends
        	  // the process.
        	  switch (msg.what) {
        	  	default:
        		    Toast.makeText(MainActivity.this, "您已经购买过此商品", Toast.LENGTH_LONG).show();
        		    break;
        		   case 1:
        			    if (!builderIsShowing) {
        			    	builderIsShowing = true;	
        			    	// Reset so that select matches the dialog's preselected first row,
        			    	// even if the user buys without tapping a row.
        			    	select = 0;
        				    magneticBuilder.show();
        			    }
        	        	break;
        	      case 2:
        			    if (!builderIsShowing) {
        				    builderIsShowing = true;		
        				     select = 0;
        				    shadowBuilder.show();
        			    }          
        	        	break;
        	      case 3:
        			    if (!builderIsShowing) {
        				    builderIsShowing = true;		
        				    select = 0;
        				    skipBuilder.show();
        			     }
        	        	break;
        	      case 4:
        		     	if (!builderIsShowing) {
        				    builderIsShowing = true;		
        				    select = 0;
        				    unlockAllBuilder.show();
        			    }
        				break;
        	      case 5:				
        			    MainActivity.this.finish();
        				System.exit(0);
        				break;
        	  }
          }
        };
        
        HashMap<String, String> itemNames = new HashMap<String, String>();
        itemNames.put("001", "1个磁铁");
        itemNames.put("002", "3个磁铁");
        itemNames.put("003", "5个磁铁");
        itemNames.put("004", "7个磁铁");
        itemNames.put("005", "2个影子");
        itemNames.put("006", "4个影子");
        itemNames.put("007", "6个影子");
        itemNames.put("008", "8个影子");        
        itemNames.put("009", "2个电池");
        itemNames.put("010", "3个电池");  
        itemNames.put("011", "4个电池");
        itemNames.put("012", "6个电池");
        itemNames.put("013", "购买钥匙");        
        
        // Initialises the billing library before any dialog can trigger doBilling.
        GameInterface.initializeApp(this);
        magneticBuilder = new AlertDialog.Builder(this);
	    magneticBuilder.setIcon(R.drawable.icon);
	    magneticBuilder.setTitle("请您选择购买的套餐");
	    // Row order must match the select-to-code mapping below and the quantities in payCallback:
	    // row i maps to code 001+i and grants 1, 3, 5 or 7 magnets.
	    String[] magneticItems = {"2元    增加1个磁铁", "4元    增加3个磁铁", "6元    增加5个磁铁", "8元    增加7个磁铁"};	    	    
	    magneticBuilder.setSingleChoiceItems(magneticItems, 0, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 select = which;      
			} 	    	
	    });
	    // Turns select into an item code. For select 2 the code is "003" and, on success,
	    // payCallback grants 5 magnets; a select outside 0 to 3 leaves the code empty and bills
	    // nothing.
	    magneticBuilder.setPositiveButton("购  买", new DialogInterface.OnClickListener(){	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String itemCode = "";
				if (select==0) {
					itemCode = "001";
				} else if (select==1) {
					itemCode = "002";
				} else if (select==2) {
					itemCode = "003";
				} else if (select==3) {
					itemCode = "004";
				}

				System.out.println("pay===========>magneticBuilder");
				if(itemCode.equals("001")){
					GameInterface.doBilling(MainActivity.this, true, true, "001", null, payCallback);
				}else if(itemCode.equals("002")){
					GameInterface.doBilling(MainActivity.this, true, true, "002", null, payCallback);
				}else if(itemCode.equals("003")){
					GameInterface.doBilling(MainActivity.this, true, true, "003", null, payCallback);
				}else if(itemCode.equals("004")){
					GameInterface.doBilling(MainActivity.this, true, true, "004", null, payCallback);
				}
			}
         });
	     // With a null listener, cancel only dismisses the dialog, which still runs the dismiss
	     // listener and clears builderIsShowing.
	     magneticBuilder.setNegativeButton("取  消", null);
	     magneticBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				builderIsShowing = false;
			}
	     });
	     
	     
	     
	     shadowBuilder = new AlertDialog.Builder(this);
	     shadowBuilder.setIcon(R.drawable.icon);
	     shadowBuilder.setTitle("请您选择购买的套餐");
		 // Rows map to codes 005 to 008 and, through payCallback, to 2, 4, 6 or 8 shadows.
		 String[] shadowItems = {"4元      增加2个影子", "6元      增加4个影子", "8元      增加6个影子", "10元    增加8个影子"};	    	    
		 shadowBuilder.setSingleChoiceItems(shadowItems, 0, new DialogInterface.OnClickListener(){
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
	    		 select = which;
			 } 	    	
		 });
	     shadowBuilder.setPositiveButton("购  买", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String itemCode = "";
					if (select==0) {
						itemCode = "005";
					} else if (select==1) {
						itemCode = "006";
					} else if (select==2) {
						itemCode = "007";
					} else if (select==3) {
						itemCode = "008";
					}
					System.out.println("pay=========>shadowBuilder");
					if(itemCode.equals("005")){
						GameInterface.doBilling(MainActivity.this, true, true, "005", null, payCallback);
					}else if(itemCode.equals("006")){
						GameInterface.doBilling(MainActivity.this, true, true, "006", null, payCallback);
					}else if(itemCode.equals("007")){
						GameInterface.doBilling(MainActivity.this, true, true, "007", null, payCallback);
					}else if(itemCode.equals("008")){
						GameInterface.doBilling(MainActivity.this, true, true, "008", null, payCallback);
					}
				}	    	
	     });
	     shadowBuilder.setNegativeButton("取  消", null);
	     shadowBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				builderIsShowing = false;
			}
	     });       
				    
	     skipBuilder = new AlertDialog.Builder(this);
		 skipBuilder.setIcon(R.drawable.icon);
	     skipBuilder.setTitle("请您选择购买的套餐");
		 // Rows map to codes 009 to 012 and grant 2, 3, 4 or 6 batteries, the counts passed to
		 // buySkipSuccess.
		 String[] skipItems = {"6元      增加2个电池", "8元      增加3个电池", "10元    增加4个电池", "15元    增加6个电池"};	    	    
		 skipBuilder.setSingleChoiceItems(skipItems, 0, new DialogInterface.OnClickListener(){
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
	    		 select = which;
			 } 	    	
		 });
		 skipBuilder.setPositiveButton("购  买", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String itemCode = "";
					if (select==0) {
						itemCode = "009";
					} else if (select==1) {
						itemCode = "010";
					} else if (select==2) {
						itemCode = "011";
					} else if (select==3) {
						itemCode = "012";
					}
					System.out.println("pay=========>skipBuilder");
					if(itemCode.equals("009")){
						GameInterface.doBilling(MainActivity.this, true, true, "009", null, payCallback);
					}else if(itemCode.equals("010")){
						GameInterface.doBilling(MainActivity.this, true, true, "010", null, payCallback);
					}else if(itemCode.equals("011")){
						GameInterface.doBilling(MainActivity.this, true, true, "011", null, payCallback);
					}else if(itemCode.equals("012")){
						GameInterface.doBilling(MainActivity.this, true, true, "012", null, payCallback);
					}
				}
	     });
	     skipBuilder.setNegativeButton("取  消", null);
		 skipBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				builderIsShowing = false;
			}
		});
        
		// A plain confirmation instead of a list, since code 013 is the only unlock item; select
		// is reset when it opens but is not used for it.
		unlockAllBuilder = new AlertDialog.Builder(this);
		unlockAllBuilder.setIcon(R.drawable.gc_anim_title);
		unlockAllBuilder.setMessage("是否确认支付0.1元购买钥匙开启所有锁定章节?");
		unlockAllBuilder.setNegativeButton("取消", null);
		unlockAllBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {	
				// Exceptions thrown by doBilling are printed and swallowed, so a billing error
				// does not escape the click handler.
				try {					
					System.out.println("pay=========>unlockAllBuilder");
    				GameInterface.doBilling(MainActivity.this, true, true, "013", null, payCallback);									
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		unlockAllBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				builderIsShowing = false;
			}
		});
			
		
		//检测音乐
		if(GameInterface.isMusicEnabled())
		{
			// Syncs the native start sound with the billing library's music flag on every
			// onCreate.
			setStartSoundOn();
		}
		else
		{
			setStartSoundOff();
		}	
	}
	
	/**
	 * Receives every doBilling result from the four dialogs. Code 1 counts as success, 2 as
	 * failure and any other value as cancellation. Only success calls back into native code, and
	 * every outcome ends with a toast naming the billing index.
	 */
	final GameInterface.IPayCallback payCallback=new GameInterface.IPayCallback() {	
		@Override
		public void onResult(int rescode, String billingIndex, Object extra) {	
			String result = "";
			switch (rescode) {
			case 1:
				result = "购买道具：[" + billingIndex + "] 成功！";
				System.out.println("itemNum====>" + itemNum + "MainActivity.select==>" + MainActivity.select);
				// The quantity comes from itemNum and select rather than billingIndex; for
				// example, itemNum 2 with select 3 grants 8 shadows. Both must still hold the
				// values from the dialog that started this purchase.
				if (itemNum==1) {
					if (MainActivity.select == 0) {
						MainActivity.buyMagneticSuccess(1);
					} else if (MainActivity.select == 1) {
						MainActivity.buyMagneticSuccess(3);
					} else if (MainActivity.select == 2) {
						MainActivity.buyMagneticSuccess(5);
					} else if (MainActivity.select == 3) {
						MainActivity.buyMagneticSuccess(7);
					}
				} else if (itemNum==2) {
					if (MainActivity.select == 0) {
						MainActivity.buyShadowSuccess(2);
					} else if (MainActivity.select == 1) {
						MainActivity.buyShadowSuccess(4);
					} else if (MainActivity.select == 2) {
						MainActivity.buyShadowSuccess(6);
					} else if (MainActivity.select == 3) {
						MainActivity.buyShadowSuccess(8);
					}
				} else if (itemNum==3) {
					if (MainActivity.select == 0) {
						MainActivity.buySkipSuccess(2);
					} else if (MainActivity.select == 1) {
						MainActivity.buySkipSuccess(3);
					} else if (MainActivity.select == 2) {
						MainActivity.buySkipSuccess(4);
					} else if (MainActivity.select == 3) {
						MainActivity.buySkipSuccess(6);
					}
				} else if (itemNum==4) {
					// The unlock has a single product, so select is not checked.
					MainActivity.buyChapterSuccess();
				}
				
				break;
			case 2:
				result = "购买道具：[" + billingIndex + "] 失败！";
				break;
			default:
				result = "购买道具：[" + billingIndex + "] 取消！";
				break;
			}	
			Toast.makeText(MainActivity.this, result, Toast.LENGTH_SHORT).show();
		}
	};
}
