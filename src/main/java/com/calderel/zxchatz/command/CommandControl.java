/*
 * Routes messages to the commands held in ChatManager's commandList, in list order. Lookup returns
 * the first command whose isCommand result is non-null. View-type counts and indexes for the chat
 * screen and the conversation list come from de-duplicated lists of item classes, rebuilt on every
 * call. Grid positions are mapped by walking the commands and subtracting each command's grid
 * size.
 */
package com.calderel.zxchatz.command;

import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.manage.ChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 在 ChatManager 注册的命令中查找消息所属的命令，并为聊天界面、会话列表和"更多"格子计算条目类型和位置
 */
public class CommandControl {

	private static List<Command> commands() {
		return ChatManager.getInstance().commandList;
	}

	/**
	 * 第一个认领该消息的命令；没有时为 null
	 */
	public static Command getCommandEntityByCommand(ZxChat chat) {
		// List order decides ties: when two commands claim the same message, the earlier one wins.
		for (Command command : commands()) {
			if (command.isCommand(chat) != null)
				return command;
		}
		return null;
	}

	/** 聊天界面所有命令的左右条目类（去重） */
	private static List<Class<?>> chatActivityItems() {
		List<Class<?>> items = new ArrayList<Class<?>>();
		for (Command command : commands()) {
			// Left and right classes share one list, so a class used by several commands counts as
			// one view type.
			if (command.baseChatItemViewLeft != null && !items.contains(command.baseChatItemViewLeft))
				items.add(command.baseChatItemViewLeft);
			if (command.baseChatItemViewRight != null && !items.contains(command.baseChatItemViewRight))
				items.add(command.baseChatItemViewRight);
		}
		return items;
	}

	/** 会话列表所有命令的条目类（去重） */
	private static List<Class<?>> listActivityItems() {
		List<Class<?>> items = new ArrayList<Class<?>>();
		for (Command command : commands()) {
			Class<?> item = command.getListActivityItem();
			if (item != null && !items.contains(item))
				items.add(item);
		}
		return items;
	}

	public static int getChatActivityTypeCount() {
		// A count of at least 1 is reported even when no command has an item class. Type 0 is also
		// the fallback for unknown messages.
		return Math.max(1, chatActivityItems().size());
	}

	public static int getChatActivityTypeInt(ZxChat chat) {
		Command command = getCommandEntityByCommand(chat);
		if (command == null)
			return 0;
		// indexOf returns -1 for a class not in the list, for example null, and that is clamped to
		// 0. The result therefore always lies below getChatActivityTypeCount.
		return Math.max(0, chatActivityItems().indexOf(command.getChatActivityItem(chat)));
	}

	public static int getChatListActivityTypeCount() {
		return Math.max(1, listActivityItems().size());
	}

	public static int getChatListActivityTypeInt(ZxChat chat) {
		Command command = getCommandEntityByCommand(chat);
		if (command == null)
			return 0;
		// Same clamping as the chat-screen type: an unmatched message or class falls back to 0.
		return Math.max(0, listActivityItems().indexOf(command.getListActivityItem()));
	}

	/**
	 * "更多"格子的总数：各命令格子数之和
	 */
	public static int getChatActivityGridViewCount() {
		// Commands with a null grid list add nothing to the total.
		int count = 0;
		for (Command command : commands()) {
			if (command.baseChatGridItemViews != null)
				count += command.baseChatGridItemViews.size();
		}
		return count;
	}

	/**
	 * 格子的全局位置属于哪个命令
	 */
	public static Command getCommandEntityByPositonForChatActivityGrid(int position) {
		// Example: grid sizes null, 3 and 2. Position 4 fails 4<3, becomes 4-3=1, then 1<2 picks
		// the third command. Any position of 5 or more returns null.
		for (Command command : commands()) {
			if (command.baseChatGridItemViews == null)
				continue;
			if (position < command.baseChatGridItemViews.size())
				return command;
			position -= command.baseChatGridItemViews.size();
		}
		return null;
	}

	/**
	 * 格子的全局位置在其命令内的位置
	 */
	public static int getPositonForChatActivityGridByPosition(int position) {
		// The same walk as above, but it returns the remaining offset. With sizes 3 and 2,
		// position 4 gives 1, and an out-of-range position gives -1.
		for (Command command : commands()) {
			if (command.baseChatGridItemViews == null)
				continue;
			if (position < command.baseChatGridItemViews.size())
				return position;
			position -= command.baseChatGridItemViews.size();
		}
		return -1;
	}
}
