/*
 * Shows the signed-in user's payout accounts in a list and lets them add, edit, delete or change
 * the default account. Each fetch runs GetAccountInfoTask, which refills the shared list field and
 * notifies the adapter. onResume starts that fetch, and DeleteTask and SetDefaultTask start it
 * again once the server reports success. The adapter builds each row from list, and its long-press
 * and tap handlers start those tasks or open the matching edit screen, while the add row opens a
 * bottom picker leading to the add screens. Every task sends a HashMap of request fields through
 * HttpApi, told apart by the caozuotype value.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.AccountListInfo;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.view.BottomZhifuDialog;
import com.solvivo.travel.view.DeleteDialog;
import com.solvivo.travel.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收款账号listActivity
 * 
 */
public class AccountNumberActivity extends BaseActivity {

	private LinearLayout ll_add_account;
	private NoScrollListView lv_account_number;
	boolean isChanged = false;
	/**
	 * Rows shown by the adapter; it is only refilled in GetAccountInfoTask.onPostExecute, which
	 * runs on the UI thread together with the adapter's reads.
	 */
	List<AccountListInfo> list = new ArrayList<AccountListInfo>();
	AccountListAdapter adapter = new AccountListAdapter();
	private String payTypes[] = { "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_account_number, LAYOUT_TYPE_HEADER_PROGRESS);
		setHeaderBar("收款账号");
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refetching on every resume also refreshes the list after any add or edit screen closes,
		// whatever result that screen set.
		new GetAccountInfoTask().execute();
	}

	private void initListener() {
		ll_add_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhifuDialog(payTypes, null);
			}
		});
	}

	private void initView() {
		lv_account_number = (NoScrollListView) findViewById(R.id.lv_account_number);
		lv_account_number.setAdapter(adapter);
		ll_add_account = (LinearLayout) findViewById(R.id.ll_add_account);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: any child screen finishing with result 100
		// triggers an extra refetch, and other results are ignored here.
		switch (resultCode) {
		case 100:
			new GetAccountInfoTask().execute();
			break;
		}
	}

	private class AccountListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when none is offered, and its child
			// views are cached in a ViewHolder tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.account_number_otem, null);
				holder = new ViewHolder();
				holder.ll_account_number = (LinearLayout) convertView
						.findViewById(R.id.ll_account_number);
				holder.tv_account_name = (TextView) convertView
						.findViewById(R.id.tv_account_name);
				holder.iv_default_pic = (ImageView) convertView
						.findViewById(R.id.iv_default_pic);
				holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
				holder.tv_show_number = (TextView) convertView
						.findViewById(R.id.tv_show_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final AccountListInfo info = list.get(position);
			// defaultType "1" marks the default account; the badge is hidden for any other value,
			// and it must be reset each time because recycled rows keep the last state.
			if ("1".equals(info.defaultType)) {
				holder.iv_default_pic.setVisibility(View.VISIBLE);
			} else {
				holder.iv_default_pic.setVisibility(View.GONE);
			}

			// Alipay (paytype "2") and PayPal ("4") show the whole account; any other type is
			// shown as a bank card with only the last four characters, e.g. "6222020012345678"
			// becomes "****5678".
			if ("2".equals(info.paytype)) {
				holder.tv_account_name.setText("支付宝");
				holder.tv_show_number.setText(info.bankaccount);
			} else if ("4".equals(info.paytype)) {
				holder.tv_account_name.setText("PayPal");
				holder.tv_show_number.setText(info.bankaccount);
			} else {
				holder.tv_account_name.setText("银行卡");
				holder.tv_show_number.setText("****"
						+ info.bankaccount.substring(info.bankaccount.length() - 4));
			}
			
			
			// The arrow appears only for types "2" and "3", the same two types the tap handler
			// below opens an edit screen for.
			if ("2".equals(info.paytype) || "3".equals(info.paytype)) {
				holder.iv_arrow.setVisibility(View.VISIBLE);
			} else {
				holder.iv_arrow.setVisibility(View.INVISIBLE);
			}

			holder.ll_account_number
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							
							DeleteDialog.Builder builder = new DeleteDialog.Builder(
									mContext);
							// Reads the row's account when the press happens, so the dialog acts
							// on the data bound at that moment.
							final AccountListInfo acc = list.get(position);
							String r;
							// The positive button toggles: a default account offers to clear the
							// default, any other account offers to become default; SetDefaultTask
							// makes the same choice.
							if("1".equals(acc.defaultType)){
								r="取消默认";
							}else{
								r="设为默认";
							}
							builder.setPositiveButton(r,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											new SetDefaultTask(acc).execute();
											dialog.dismiss();
										}
									});
							// Only accounts whose defaultType is "0" get a delete button, so the
							// current default cannot be deleted from this dialog.
							if("0".equals(acc.defaultType)){
								builder.setNegativeButton("删除",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												new DeleteTask(acc).execute();
												dialog.dismiss();
											}
										});
							}

							Dialog dialogOwn = builder.create();
				        	dialogOwn.show();
				        	// Clears the window background so only the dialog's own content is
				        	// drawn.
				        	dialogOwn.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
							// Returning true consumes the long press, so the tap listener on
							// the same row does not fire when the finger lifts.
							return true;
						}
					});

			holder.ll_account_number.setOnClickListener(new View.OnClickListener() {

						@Override
						 public void onClick(View v) {
							 Intent intent = new Intent();
							 AccountListInfo info = list.get(position);
							 // Alipay rows open the Alipay screen and bank rows open the bank
							 // screen, both with from "1", while the add picker uses from "0". For
							 // bank rows, which is "0" when isself is "1" and "1" otherwise.
							 if ("2".equals(info.paytype)) {
								 intent.setClass(mContext, AddZhiFuBaoAccountActivity.class);
								 intent.putExtra("from", "1");
							 } else if ("3".equals(info.paytype)) {
								 intent.setClass(mContext,
										 BankPersonelAccount.class);
								 intent.putExtra("from", "1");
								 if ("1".equals(info.isself))
									 intent.putExtra("which", "0");
								 else
									 intent.putExtra("which", "1");
							 } else {
								 // Other account types, such as PayPal, open nothing on tap.
								 return;
							 }
 							 intent.putExtra("AccountListInfo", info);
							 // The edited account travels in the intent under "AccountListInfo";
							 // the refresh afterwards comes from onResume, as onActivityResult
							 // ignores request code 123.
							 startActivityForResult(intent, 123);
						 }
					 });

			return convertView;
		}

		public class ViewHolder {
			public LinearLayout ll_account_number;
			public TextView tv_account_name;
			public ImageView iv_default_pic;
			public ImageView iv_arrow;
			public TextView tv_show_number;
		}
		
	}

	/**
	 * Opens a bottom picker of payment types and, once a choice is made, starts the matching add
	 * screen with from "0". The screen's pixel size is passed to the dialog, both columns start at
	 * position 0, and the add row passes no second column. Only the chosen first-column text
	 * matters: "支付宝" opens the Alipay screen and every other choice opens the bank account screen.
	 */
	private void zhifuDialog(String firstColumn[], final List<String[]> secondColumn) {
		int position1 = 0;
		int position2 = 0;
		
		DisplayMetrics dm = new DisplayMetrics(); 
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; //获取屏幕分辨率宽度
		int height = dm.heightPixels; //获取屏幕分辨率高度
		
		BottomZhifuDialog dialog = 	new BottomZhifuDialog(mContext,
		new BottomZhifuDialog.PrioListenerca() {
					@Override
					public void refreshTimeUI(String fistselectedate,
					String secondselectedate, int position, int position_after) {
						 Intent intent = new Intent();
						 if ("支付宝".equals(fistselectedate))
						 {
							 intent.setClass(mContext, AddZhiFuBaoAccountActivity.class);
							 intent.putExtra("from", "0");
						 } else {
							 intent.setClass(mContext, BankAccountActivity.class);
							 intent.putExtra("from", "0");
						 }
						 startActivityForResult(intent, 145);
					}
				}, width, height, position1, position2, firstColumn, secondColumn);
		
		Window window = dialog.getWindow();
		// Anchors the dialog to the bottom of the screen, where the slide animation style is
		// applied.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle); // 添加动画
		dialog.setCancelable(true);
		dialog.show();

	}
	
 /**
  * Deletes one account on the server behind a cancellable loading dialog. Cancelling the dialog
  * runs onCancelled, which sets isCancel, so a task that has not started its request returns null
  * at once and onPostExecute drops any result.
  */
 private class DeleteTask extends AsyncTask<Void, Void, ResultMessage> {
	
        private boolean isCancel;
        private AccountListInfo mAccountListInfo;
        
        public DeleteTask(AccountListInfo accountListInfo) {
			mAccountListInfo = accountListInfo;
		}

        @Override
        protected void onPreExecute() {
            Common.showLoading(mContext, "数据加载中,请稍候...",new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Common.cancelLoading();
                            onCancelled();
                        }
                    });
        }

        @Override
        protected ResultMessage doInBackground(Void... params) {
            ResultMessage resultMessage = null;
            if (isCancel) {
                return null;
            }
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                
                param.put("messagename", "account");
                param.put("uid", TravelApplication.getSelf().getUserInfo().result);
                param.put("userid",mApp.getUserInfo().result);
                param.put("caozuotype", "delaccount");
                // The account is identified by its recAccountID, sent under the same key name that
                // SetDefaultTask uses.
                param.put("DefTypeRecAccountID", mAccountListInfo.recAccountID);
                
                
                // Any exception leaves resultMessage null, which onPostExecute reports as a
                // network failure.
                resultMessage = HttpApi.getBeanByPullXml(param,
                        ResultMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultMessage;
        }

        @Override
        protected void onPostExecute(ResultMessage result) {
            // Returning before cancelLoading is fine after a cancel, as the cancel listener
            // already closed the loading dialog; a finishing activity gets no toast.
            if (isCancel || isFinishing())
                return;
            Common.cancelLoading();
            if (result != null) {
                // Server result "1" means success; the list is then refetched so the deleted row
                // disappears, and any other result shows the server's message.
                if ("1".equals(result.result)) {
                    Common.createCustomToast(mContext, "删除成功");

                    new GetAccountInfoTask().execute();
                } else {
                	Common.createCustomToast(mContext, result.message);
                }
            } else {
            	Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // cancel(true) interrupts a request that is still running, and the flag covers the
            // window before doInBackground starts.
            cancel(true);
            isCancel = true;
        }
    }
 
 /**
  * Sets or clears an account's default mark on the server, using the same cancel and loading
  * handling as DeleteTask, and refetches the list on success.
  */
 private class SetDefaultTask extends AsyncTask<Void, Void, ResultMessage> {
	
     private boolean isCancel;
     private AccountListInfo mAccountListInfo;
     
     public SetDefaultTask(AccountListInfo accountListInfo) {
			mAccountListInfo = accountListInfo;
		}

     @Override
     protected void onPreExecute() {
         Common.showLoading(mContext, "数据加载中,请稍候...",new DialogInterface.OnCancelListener() {

                     @Override
                     public void onCancel(DialogInterface dialog) {
                         Common.cancelLoading();
                         onCancelled();
                     }
                 });
     }

     @Override
     protected ResultMessage doInBackground(Void... params) {
         ResultMessage resultMessage = null;
         if (isCancel) {
             return null;
         }
         try {
             HashMap<String, String> param = new HashMap<String, String>();
             
             param.put("messagename", "account");
             param.put("uid", TravelApplication.getSelf().getUserInfo().result);
             param.put("userid",mApp.getUserInfo().result);
             param.put("caozuotype", "setdeftype");
             param.put("DefTypeRecAccountID", mAccountListInfo.recAccountID);
             // The request asks for the opposite of the current state: an account with defaultType
             // "1" sends DefTypeID "2" to clear it, and any other sends "1" to make it default.
             if("1".equals(mAccountListInfo.defaultType)){
            	 param.put("DefTypeID", "2");
             }else{
            	 param.put("DefTypeID", "1");
             }
             
             
             resultMessage = HttpApi.getBeanByPullXml(param,
                     ResultMessage.class);
         } catch (Exception e) {
             e.printStackTrace();
         }

         return resultMessage;
     }

     @Override
     protected void onPostExecute(ResultMessage result) {
         if (isCancel || isFinishing())
             return;
         Common.cancelLoading();
         if (result != null) {
             if ("1".equals(result.result)) {
                 Common.createCustomToast(mContext, "设置成功");

                 new GetAccountInfoTask().execute();
             } else {
             	Common.createCustomToast(mContext, result.message);
             }
         } else {
         	Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
         }
     }

     @Override
     protected void onCancelled() {
         super.onCancelled();
         cancel(true);
         isCancel = true;
     }
 }
 
 /**
  * 获取收款账号列表
  * 
  */
 private final class GetAccountInfoTask extends
         AsyncTask<Void, Void, Query<QueryResult, AccountListInfo>> {
 
     /**
      * Kept so the failure toast in onPostExecute can explain why the request failed.
      */
     private Exception exception;

     @Override
     protected void onPreExecute() {
         onPreLoading();
     }

     @Override
     protected Query<QueryResult, AccountListInfo> doInBackground(Void... params) {
         Query<QueryResult, AccountListInfo> accountResult = null;
         try {
             HashMap<String, String> param = new HashMap<String, String>();
             param.put("messagename", "account");
             param.put("uid", TravelApplication.getSelf().getUserInfo().result);
             param.put("userid", mApp.getUserInfo().result);
             param.put("caozuotype", "selaccount");
             param.put("topnum", "");

             // Returns a summary bean with the total count plus the list of accounts from the same
             // response; any exception leaves the result null.
             accountResult = HttpApi.getQueryBeanAndList(param,
            		 AccountListInfo.class, "accountinfo", QueryResult.class,
                     "wapaccount");

         } catch (Exception e) {
             e.printStackTrace();
             exception = e;
         }
         return accountResult;
     }

     @Override
     protected void onPostExecute(Query<QueryResult, AccountListInfo> result) {
         // Nothing is changed if the task was cancelled before its result arrived.
         if (!isCancelled()) {
             onLoadSuccess();
             if (result != null) {
                 QueryResult queryResult = result.getBean();
                 List<AccountListInfo> accounts = result.getList();
                 // Rows are replaced only when at least one account came back and totalcount is
                 // not "0". Otherwise the list view is hidden and list keeps its previous rows;
                 // for example, deleting the last account returns totalcount "0" and hides the
                 // list.
                 if (accounts.size() >= 1 && !"0".equals(queryResult.totalcount)) {
                	 lv_account_number.setVisibility(View.VISIBLE);
                     list.clear();
                     list.addAll(accounts);
                     adapter.notifyDataSetChanged();
                 } else {
                	 lv_account_number.setVisibility(View.GONE);
                 }
             } else {
                 // A null result means the request threw, so the error state is shown along with a
                 // generic toast and one built from the stored exception.
                 onLoadError();
                 Common.createCustomToast(mContext,
                         "网络连接失败，请稍后重试");
                 NotificationUtils.ToastReasonForFailure(
                         mContext, exception);
             }
         }
     }
 }

}
