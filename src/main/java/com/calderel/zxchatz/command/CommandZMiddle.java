/*
 * Turns server replies about contacts and groups (friend added, batch invites, kicks, exits,
 * dissolving, renaming, blacklisting) into Chinese notice rows that use the middle item view.
 * isCommand claims the command names. getChatFromService then rewrites the incoming chat in place,
 * because this.c is set to the argument itself. It fills in message text, houseid, user_key and
 * flags, and updates group count, membership and name through imDbManager. It returns null to drop
 * a reply: a failed friend add, or a batch invite with no usable names or a parse error. Otherwise
 * it returns the chat. getUserkey builds "a_bchat_" conversation keys for friend and blacklist
 * events; most other overrides are empty hooks or return null.
 */
package com.calderel.zxchatz.command;

import android.content.Context;
import android.content.Intent;

import com.calderel.zxchat.activity.ChatActivity;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.service.SynchImService;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewMiddle;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewMiddle;

import java.util.HashMap;

/**
 * The inherited field c holds the last chat passed to getChatFromService, so it carries state from
 * one call to the next.
 */
public class CommandZMiddle extends Command {

	/**
	 * Left and right items share one view class, so these rows look the same whichever side sent
	 * them; no grid items are offered.
	 */
	public CommandZMiddle() {
		baseChatListItemView = BaseChatListItemViewMiddle.class;
		baseChatItemViewLeft = BaseChatItemViewMiddle.class;
		baseChatItemViewRight = BaseChatItemViewMiddle.class;
		baseChatGridItemViews = null;
	}

	@Override
	public Class getchatMessageListActivityItem() {
		// This constructor never assigns this field, so the value is whatever the base class
		// holds.
		return baseChatMessageListItemView;
	}

	@Override
	public Class getListActivityItem() {
		return baseChatListItemView;
	}

	@Override
	public Class getChatActivityItem(ZxChat zChat) {
		// The argument is ignored; every chat row of this command uses the middle view.
		return BaseChatItemViewMiddle.class;
	}

	@Override
	public Class getChatActivityGridViewItem(int i) {
		return null;
	}

	@Override
	public ZxChat getChatFromService(ZxChat chat) {
		// After this line c and chat are the same object, so each write to this.c also changes
		// chat. Any field of chat that is needed must be read before it is overwritten.
		this.c = chat;
    	if("addbuddy_ret".equals(chat.command)) {
    		this.c.isComMsg = 1;
    		this.c.type = "agent";
    		// message carries comma fields with the status at index 1. It is split here, before
    		// message is replaced by notice text below.
    		String[] info = chat.message.split(",");
    		// 自己添加了对方为好友
    		if(chat.form.equals(chat.sendto)) {
    			if(chat.msgContent.split(",").length > 1 && !ZxChatStringUtils.isNullOrEmpty(chat.msgContent.split(",")[1])) {
	    			this.c.message = "你已添加了" + ZxChatStringUtils.deleteMH(chat.msgContent.split(",")[1]) + "为好友，你们现在可以聊天啦。 ";
	    			this.c.sendtime = chat.sendtime;
    			} else {
    				this.c.message = "你已添加了" + ZxChatStringUtils.deleteMH(chat.msgContent.split(",")[0]) + "为好友，你们现在可以聊天啦。 ";
    			}
    			// form and tousername now point at the added contact, so the row is tied to that
    			// contact rather than to the user.
    			this.c.form = chat.msgContent.split(",")[0];
    			this.c.tousername = chat.msgContent.split(",")[0];
    			this.c.sendtime = chat.sendtime;
    		}
    		// 对方添加了自己为好友
    		else {
    			// agentname不为空时显示agentname
    			if(!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
    				this.c.message = ZxChatStringUtils.deleteMH(chat.agentname) + "刚添加你为好友，赶快给他(她)发个消息吧。";
    			}
    			// 否则显示发送者
    			else {
    				this.c.message = ZxChatStringUtils.deleteMH(chat.form) + "刚添加你为好友，赶快给他(她)发个消息吧。";
    			}
    		}
    		
    		// Only status "1" keeps the row; any other status drops it with null.
    		if("1".equals(info[1])) {
    			this.c.sendtime = chat.sendtime;
    			return this.c;
    		}
    		return null;
    	}
		//群邀请（批量邀请）返回
		else if("batchInvite_ret".equals(chat.command)) {
			
			// Any exception in this branch, such as an entry with fewer than three comma fields,
			// is swallowed, and null is returned so no row is produced.
			try {
				String member = "";
				int joined = 0;
				// msgContent is a semicolon list of "id,name,status" entries, for example
				// "u1,Ann,1;u2,,1;u3,Cy,0;u4,Di,1".
				String[] byInvitename = chat.msgContent.split(";");
				for(int i = 0; i < byInvitename.length; i++) {
					String[] one = byInvitename[i].split(",");
					//如果回送的状态值为1为邀请成功，否则不成功
					if("1".equals(one[2])) {
						// joined counts every entry whose status is 1, even those past the third.
						// In the example it reaches 3.
						joined++;
						//多人时只取前3个
		    			if(byInvitename.length > 1 && i < 3) {
			    			if(!ZxChatStringUtils.isNullOrEmpty(one[1])){
			    				if(i==0){
			    					member = one[1];
			    				}else {
			    					member+=","+one[1];
			    				}
			    			} else {
			    				if(i==0){
			    					member = ZxChatStringUtils.deleteMH(one[0]);
			    				}else {
			    					member+=","+ZxChatStringUtils.deleteMH(one[0]);
			    				}
			    			}
			    			//被邀请人包含自己且服务未运行时启动服务
			    			if(chat.msgContent.contains(ChatInit.getImusername())) {
			    				if(!ZxChatUtils.isServiceRunning(mContext, SynchImService.class.getName())) {
									mContext.startService(new Intent (mContext , SynchImService.class));
								}
							}
		    			} else if (byInvitename.length == 1) {
	    					//被邀请人包含自己且服务未运行时启动服务
	    					if(chat.msgContent.contains(ChatInit.getImusername())) {
	    						if(!ZxChatUtils.isServiceRunning(mContext, SynchImService.class.getName())) {
									mContext.startService(new Intent (mContext , SynchImService.class));
								}
							}
	    					if(!ZxChatStringUtils.isNullOrEmpty(one[1])) {
	    						member = ZxChatStringUtils.deleteMH(one[1]);
	    					} else {
	    						member = ZxChatStringUtils.deleteMH(one[0]);
	    					}
						}
					}
				}
				//更新群中个数
				ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.message);
				if(imChatGroup != null){
					// The count grows by each entry whose status is 1. For example, count "5"
					// with entries of status 1, 1 and 0 becomes "7". A non-numeric count throws and
					// lands in the catch below.
					int currentCount = Integer.valueOf(imChatGroup.count).intValue() + joined;
					imDbManager.updateChatGroupCount(String.valueOf(currentCount), chat.message);
				}
				this.c.isComMsg = 1;
				// houseid is copied from chat.message here, before message is replaced with notice
				// text further down; user_key becomes, for example, "me_g1chat_".
				this.c.houseid = chat.message;
				this.c.user_key = ChatInit.getImusername() + "_" + this.c.houseid + "chat_";
				//邀请人为自己时
    			if(chat.form.equals(ChatInit.getImusername())) {
    				// Up to three entries lists all names. Four or more shows the collected names
    				// plus the total entry count, failed ones included. The example gives
    				// "你邀请Ann,…等4人加入了群聊".
    				if(byInvitename.length < 4) {
    					this.c.sendtime = chat.sendtime;
    					this.c.message = "你邀请" + member + "加入了群聊";
    				} else {
    					this.c.sendtime = chat.sendtime;
    					this.c.message = "你邀请" + member + "等" + byInvitename.length + "人加入了群聊";
    				}
    			}
    			//邀请人为他人时
    			else {
    				//被邀请人不多于3个
    				if(byInvitename.length < 4) {
    					// agentname不为空时显示agentname
    					if(!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
    						this.c.sendtime = chat.sendtime;
    						this.c.message = chat.agentname + "邀请" + member + "加入了群聊";
    					}
    					// 否则显示发送者
    					else {
    						this.c.sendtime = chat.sendtime;
    						this.c.message = ZxChatStringUtils.deleteMH(chat.form) + "邀请" + member + "加入了群聊";
    					}
    				}
    				//被邀请人多于3个
    				else {
    					this.c.sendtime = chat.sendtime;
    					if(!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
    						this.c.message = ZxChatStringUtils.deleteMH(chat.agentname) + "邀请" + member + "等" + byInvitename.length + "人加入了群聊";
    					}
    					else {
    						this.c.sendtime = chat.sendtime;
    						this.c.message = ZxChatStringUtils.deleteMH(chat.form) + "邀请" + member + "等" + byInvitename.length + "人加入了群聊";
    					}
    				}
    			}
    			//被邀请人包含自己且服务未运行时启动服务
    			if(chat.msgContent.contains(ChatInit.getImusername())) {
					if(!ZxChatUtils.isServiceRunning(mContext, SynchImService.class.getName())) {
						mContext.startService(new Intent (mContext , SynchImService.class));
					}
				}
    			// When no entry yields a name the reply is dropped, but the count update and the
    			// service start have already run.
    			if(!ZxChatStringUtils.isNullOrEmpty(member)){
    				this.c.sendtime = chat.sendtime;
    				return this.c;
    			}
    			return null;
			} catch(Exception e) {
				return null;
			}
		}
		// 创建加群（批量邀请）消息返回
		else if("batchInviteCreate_ret".equals(chat.command)){
			try {
				// message is split into fields: status at index 1, group id at index 2. A status
				// other than "1", or an exception, skips to the generic return at the end of the
				// method.
				String[] mHouseNo = chat.message.split(",");
				if("1".equals(mHouseNo[1])){
					String member = "";
					String[] byInvitename = chat.msgContent.split(";");
					for(int i = 0; i < byInvitename.length; i++) {
						String[] one = byInvitename[i].split(",");
						//如果回送的状态值为1为邀请成功，否则不成功
						if("1".equals(one[2])) {
							//多人时只取前3个
			    			if(byInvitename.length > 1 && i < 3) {
				    			if(!ZxChatStringUtils.isNullOrEmpty(one[1])){
				    				if(i==0){
				    					member = one[1];
				    				}else {
				    					member+=","+one[1];
				    				}
				    			} else {
				    				if(i==0){
				    					member = ZxChatStringUtils.deleteMH(one[0]);
				    				}else {
				    					member+=","+ZxChatStringUtils.deleteMH(one[0]);
				    				}
				    			}
			    			} else if(byInvitename.length == 1){
		    					if(!ZxChatStringUtils.isNullOrEmpty(one[1])){
		    						member = one[1];
		    					} else {
		    						member = ZxChatStringUtils.deleteMH(one[0]);
		    					}
		    				}
						}
					}
					this.c.isComMsg = 1;
					this.c.houseid = mHouseNo[2];
					// chat.houseid already equals mHouseNo[2] because c and chat are the same
					// object.
					this.c.user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
					//邀请人为自己时
	    			if(chat.form.equals(ChatInit.getImusername())) {
	    				if(byInvitename.length < 4) {
	    					this.c.sendtime = chat.sendtime;
	    					this.c.message = "你邀请" + member + "加入了群聊";
	    				} else {
	    					this.c.message = "你邀请" + member + "等" + byInvitename.length + "人加入了群聊";
	    				}
	    			}
	    			//邀请人为他人时
	    			else {
	    				//被邀请人不多于3个
	    				if(byInvitename.length < 4) {
	    					// agentname不为空时显示agentname
	    					if(!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
	    						this.c.sendtime = chat.sendtime;
	    						this.c.message = ZxChatStringUtils.deleteMH(chat.agentname) + "邀请" + member + "加入了群聊";
	    					}
	    					// 否则显示发送者
	    					else {
	    						this.c.sendtime = chat.sendtime;
	    						this.c.message = ZxChatStringUtils.deleteMH(chat.form) + "邀请" + member + "加入了群聊";
	    					}
	    				}
	    				//被邀请人多于3个
	    				else {
	    					if(!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
	    						this.c.sendtime = chat.sendtime;
	    						this.c.message = ZxChatStringUtils.deleteMH(chat.agentname) + "邀请" + member + "等" + byInvitename.length + "人加入了群聊";
	    					}
	    					else {
	    						this.c.sendtime = chat.sendtime;
	    						this.c.message = ZxChatStringUtils.deleteMH(chat.form) + "邀请" + member + "等" + byInvitename.length + "人加入了群聊";
		    				}
	    				}
	    			}
	    			// When no name was collected, the invite text is replaced by a plain "group
	    			// created" notice.
	    			if (ZxChatStringUtils.isNullOrEmpty(member)) {
	    				this.c.sendtime = chat.sendtime;
	    				this.c.message = "你创建了群聊";
					}
	    			this.c.sendtime = chat.sendtime;
	    			return this.c;
				}
			} catch (Exception e) {

			}
		}
    	else if ("kick_ret".equals(chat.command)) {
    		try {
				// message is "groupId,status". Statuses other than "1" fall through to the generic
				// return.
				String[] mHouseNo = chat.message.split(",");
				if("1".equals(mHouseNo[1])) {
					this.c.isComMsg = 1;
					this.c.houseid = mHouseNo[0];
					this.c.user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
					//操作人为自己时
					if(chat.form.equals(ChatInit.getImusername())) {
	    				// msgContent is "kickedId,displayName"; the display name is preferred when
	    				// it is present.
	    				if(chat.msgContent.split(",").length > 1 && !ZxChatStringUtils.isNullOrEmpty(chat.msgContent.split(",")[1])) {
	    					this.c.sendtime = chat.sendtime;
	    					this.c.message = "你将" + ZxChatStringUtils.deleteMH(chat.msgContent.split(",")[1]) + "移出群聊";
	    				} else {
	    					this.c.sendtime = chat.sendtime;
	    					this.c.message = "你将" + ZxChatStringUtils.deleteMH(chat.msgContent.split(",")[0]) + "移出群聊";
	    				}
	    			}
					//操作人为他人时
					else {
						if (chat.msgContent.split(",").length > 1 && !ZxChatStringUtils.isNullOrEmpty(chat.msgContent.split(",")[1])) {
							
							// agentname不为空时显示agentname
							if(!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
								this.c.sendtime = chat.sendtime;
								this.c.message = ZxChatStringUtils.deleteMH(chat.agentname) + "将" + ZxChatStringUtils.deleteMH(chat.msgContent.split(",")[1]) + "移出群聊";
							} 
							// 否则显示发送者
							else {
								this.c.sendtime = chat.sendtime;
								this.c.message = ZxChatStringUtils.deleteMH(chat.form) + "将" + ZxChatStringUtils.deleteMH(chat.msgContent.split(",")[1]) + "移出群聊";
							}
							
						} else {
							
							// agentname不为空时显示agentname
							if(!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
								this.c.sendtime = chat.sendtime;
								this.c.message = ZxChatStringUtils.deleteMH(chat.agentname) + "将" + ZxChatStringUtils.deleteMH(chat.msgContent.split(",")[0]) + "移出群聊";
							}
							// 否则显示发送者
							else {
								this.c.sendtime = chat.sendtime;
								this.c.message = ZxChatStringUtils.deleteMH(chat.form) + "将" + ZxChatStringUtils.deleteMH(chat.msgContent.split(",")[0]) + "移出群聊";
							}
	    				}
					}
					//移除群成员
					try {
						// Database errors are swallowed here, so the notice is still returned. The
						// count drops by one only when someone other than the current user did the
						// kick. The member is removed by the id in msgContent field 0.
						ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.houseid);
						if(!ChatInit.getImusername().equals(chat.form)) {
							imDbManager.updateChatGroupCount(String.valueOf(Integer.valueOf(imChatGroup.count).intValue() - 1), chat.houseid);
						}
						//群表中删除成员
						imDbManager.deleteMemeberFromChatGroup(chat.houseid, chat.msgContent.split(",")[0]);
					} catch (Exception e) {
					}
	    			this.c.sendtime = chat.sendtime;
	    			return this.c;
    			}
			} catch (Exception e) {

			}
    	}
    	else if("exitgroup_ret".equals(chat.command)) {
    		try {
				String[] mHouseNo = chat.message.split(",");
				// Both status "1" and "2" count as a completed exit.
				if("1".equals(mHouseNo[1])||"2".equals(mHouseNo[1])){
					this.c.isComMsg = 1;
					this.c.houseid = mHouseNo[0];
					this.c.user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
					this.c.messagetime = chat.messagetime;
					//退出人为自己时
					if(chat.form.equals(ChatInit.getImusername())) {
	    				this.c.message = "你已退出群聊";
	    			}
	    			//退出人为他人时
					else {
						// agentname不为空时显示agentname
						if(!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
							this.c.sendtime = chat.sendtime;
							this.c.message = ZxChatStringUtils.deleteMH(chat.agentname) + "已退出群聊";
						} 
						// 否则显示发送者
						else {
							this.c.sendtime = chat.sendtime;
							this.c.message = ZxChatStringUtils.deleteMH(chat.form) + "已退出群聊";
						}
					}
					//移除群成员
					try {
						// If the group is missing locally, reading count throws. The catch then
						// skips both the count update and the member deletion.
						ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.houseid);
						imDbManager.updateChatGroupCount(String.valueOf(Integer.valueOf(imChatGroup.count).intValue() - 1), chat.houseid);
						//群表中删除成员
						imDbManager.deleteMemeberFromChatGroup(chat.houseid, chat.form);
					} catch (Exception e) {
					}
					//退出的是自己时
    				if(ChatInit.getImusername().equals(chat.form)){
    					//退出群聊时修改状态为0不能再发消息
    					this.c.state = "0";
    				}
					this.c.sendtime = chat.sendtime;
					return this.c;
				}
			} catch (Exception e) {

			}
    	}
		else if("deletegroup_ret".equals(chat.command)) {
			// There is no status check or try block here: message must hold the group id in field
			// 0, or the method throws. isComMsg is left unchanged.
			String[] info = chat.message.split(",");
    		this.c.houseid = info[0];
    		this.c.user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
    		this.c.message = "该群已解散";
    		this.c.sendtime = chat.sendtime;
			// chat.user_key is the key built just above, since c and chat share one object.
			chatDbManager.updateState(chat.user_key);
			return this.c;
		}
		else if("modifygroup_ret".equals(chat.command)) {
			this.c.isComMsg = 1;
			// houseid and user_key are read from chat.message before it is replaced by the notice
			// text. Reversing the order would build the key from the notice.
			this.c.houseid = chat.message.split(",")[0];
			this.c.user_key = ChatInit.getImusername() + "_" + chat.message.split(",")[0] + "chat_";
			if(!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
				this.c.message = ZxChatStringUtils.deleteMH(chat.agentname) + "修改群名称为" + chat.msgContent;
			} else {
				this.c.message = ZxChatStringUtils.deleteMH(chat.form) + "修改群名称为" + chat.msgContent;
			}
			this.c.sendtime = chat.sendtime;
			// msgContent carries the new group name, and chat.houseid is the id set above.
			imDbManager.updateQunName(chat.msgContent, chat.houseid);
			return this.c;
		} else if ("movetoteam_ret".equals(chat.command)) {
			// message is "teamName,status". Only a move into one of the two blacklist teams with
			// status 1 or 2 makes a notice; other moves fall through to the generic return.
			String[] info = chat.message.split(",");
			//黑名单移动状态
			if("黑名单".equals(info[0])||"经纪人黑名单".equals(info[0])) {
				if("1".equals(info[1])||"2".equals(info[1])) {
					// 自己将对方加入黑名单
	    			if(chat.form.equals(chat.sendto)) {
	    				this.c.isComMsg = 1;
	    				this.c.msgContent = chat.msgContent;
		    			this.c.form = chat.msgContent;
		    			this.c.sendto = ChatInit.getImusername();
		    			this.c.tousername = chat.msgContent;
		    			ImContact imContact = imDbManager.getContact(chat.msgContent);
		    			if(!ZxChatStringUtils.isNullOrEmpty(imContact.nickname)) {
		    				this.c.message = "你已将" + ZxChatStringUtils.deleteMH(imContact.nickname) + "设置为黑名单";
		    			} else {
		    				this.c.message = "你已将" + ZxChatStringUtils.deleteMH(chat.msgContent) + "设置为黑名单";
		    			}
		    			
	    			} else {
	    				if(!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
	    					this.c.message = ZxChatStringUtils.deleteMH(chat.agentname) + "已将您加入黑名单。";
	    				} else {
	    					this.c.message = ZxChatStringUtils.deleteMH(chat.form) + "已将您加入黑名单。";
	    				}
	    			}
	    			this.c.sendtime = chat.sendtime;
	    			return this.c;
				}
			}
		}
		// Commands with no branch above (creategroup_ret, invitegroup_ret, deletebuddy_ret) end
		// here, as do non-success statuses for create, kick, exit and move. The chat is returned
		// with its contents as they stand at this point.
		this.c.sendtime = chat.sendtime;
		return this.c;
	}

	@Override
	public ZxChat getChatFromSend(ZxChat zChat, HashMap<String, String> map, String group_id) {
		// This handler builds no outgoing chat from the send path.
		return null;
	}
	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context, ZxChat zChat, int requestCode, Intent data) {

	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(Context context, ZxChat zChat, int item) {
		
	}

	@Override
	public void jumpChatListActivityItem(Context context, ZxChat zChat) {
		Intent intent = new Intent(context, ChatActivity.class);
		// The whole chat object goes to ChatActivity under the extra key "chat".
		intent.putExtra("chat", zChat);
		context.startActivity(intent);
	}

	@Override
	public void createChat(HashMap<String, String> map) {
		
	}

	@Override
	public Command isCommand(ZxChat zChat) {
		// Eleven command names are claimed; creategroup_ret, invitegroup_ret and deletebuddy_ret
		// have no branch of their own in getChatFromService. Any other command gets null.
		if("creategroup_ret".equals(zChat.command)) {
			return this;
		}
		else if("batchInviteCreate_ret".equals(zChat.command)) {
			return this;
		}
		else if("batchInvite_ret".equals(zChat.command)) {
			return this;
		}
		else if("invitegroup_ret".equals(zChat.command)) {
			return this;
		}
		else if("kick_ret".equals(zChat.command)) {
			return this;
		}
		else if("exitgroup_ret".equals(zChat.command)) {
			return this;
		}
		else if("deletegroup_ret".equals(zChat.command)) {
			return this;
		}
		else if("modifygroup_ret".equals(zChat.command)) {
			return this;
		} else if("addbuddy_ret".equals(zChat.command)){
			return this;
		} else if("deletebuddy_ret".equals(zChat.command)){
			return this;
		} else if("movetoteam_ret".equals(zChat.command)){
			return this;
		}
		return null;
	}

	@Override
	public boolean isInsert() {
		// Always true for every command handled here.
		return true;
	}

	@Override
	public String getUserkey(ZxChat zChat) {
		// Returns null except for the three commands below.
		String userkey = null;
		if("invitegroup_ret".equals(zChat.command)) {
			userkey = ChatInit.getImusername() + "_" + zChat.houseid + "chat_";
		} else if ("addbuddy_ret".equals(zChat.command)) {
			if (zChat.form.equals(zChat.sendto)) {
				// For the user's own add, form "me" and msgContent "bob,Bob" give "me_bobchat_".
				// For an add by someone else, form "bob" and msgContent "me" give "me_bobchat_" as
				// well.
				userkey = zChat.form + "_" +zChat.msgContent.split(",")[0] + "chat_";
			} else {
				userkey = zChat.msgContent.split(",")[0] + "_" + zChat.form + "chat_";
			}
		} else if ("movetoteam_ret".equals(zChat.command)) {
			if (zChat.form.equals(zChat.sendto)) {
				// The user's own blacklisting uses the whole msgContent, which is not split, after
				// the current username.
				userkey = ChatInit.getImusername() + "_" + zChat.msgContent + "chat_";
			} else {
				userkey = zChat.msgContent.split(",")[0] + "_" + zChat.form + "chat_";
			}
		}
		return userkey;
	}

	@Override
	public boolean isSendByView() {
		return false;
	}

	@Override
	public boolean isGroupCommand(String command) {
		// Eight commands are group commands; addbuddy_ret, deletebuddy_ret and movetoteam_ret are
		// accepted by isCommand but are not on this list.
		return "creategroup_ret".equals(command) 
				|| "batchInviteCreate_ret".equals(command) 
				|| "batchInvite_ret".equals(command) 
				|| "invitegroup_ret".equals(command) 
				|| "kick_ret".equals(command)  
				|| "exitgroup_ret".equals(command) 
				|| "deletegroup_ret".equals(command)
				|| "modifygroup_ret".equals(command);
	}

	@Override
	public Intent getNotificationIntent(ZxChat zxChat) {
		// No notification intent is built for these events.
		return null;
	}

	@Override
	public String getNotificationContent(ZxChat zxChat) {
		// No notification text is built for these events either.
		return null;
	}

}
