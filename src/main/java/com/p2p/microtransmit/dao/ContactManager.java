/*
 * Reads phone contacts from the Android contacts provider into ContactVo objects and writes
 * ContactVo objects back as new raw contacts. Reading takes three queries. The first finds visible
 * contacts that have a phone number and a display name; the next two fetch phone rows and
 * structured-name rows for those ids and match them back to the list by contact id. A locale-aware
 * re-sort on the sort key follows. Writing builds a ContentProviderOperation batch in which each
 * data row points to its raw-contact insert through a back reference, and reports success as a
 * boolean.
 */
package com.p2p.microtransmit.dao;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.p2p.microtransmit.model.contact.ContactVo;
import com.p2p.microtransmit.model.contact.Phone;
import com.p2p.microtransmit.model.contact.StructuredName;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 联系人管理
 */
public class ContactManager {
	private final ContentResolver cr;
	/**
	 * Always false, so getAllContacts always filters on IN_VISIBLE_GROUP = '1' and the
	 * empty-selection branch is never taken.
	 */
	private final boolean mShowInvisible = false;

	/**
	 * 获取ContentResolver
	 * 
	 * @param ctx
	 */
	public ContactManager(Context ctx) {
		cr = ctx.getContentResolver();
	}

	/**
	 * 获取排序关键字
	 * 
	 * @param str
	 *            排序目标字符串值
	 */
	@SuppressLint("DefaultLocale")
	public static String getAlpha(String str) {
		String sortKey;
		// Null or blank input returns "#".
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		// First character after trimming; for example, "  bob" gives 'b'.
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		// Only ASCII A-Z or a-z match. "bob" yields "B", while a digit, punctuation or any
		// non-Latin first character yields "#".
		if (pattern.matcher(c + "").matches()) {
			sortKey = (c + "").toUpperCase();
		} else {
			sortKey = "#";
		}
		return sortKey;
	}

	/**
	 * 获取联系人对象列表，包括其电话和姓名信息。
	 * 
	 * @return 返回联系人列表
	 */
	public List<ContactVo> getAllContacts() {
		Cursor cursor = null;
		Cursor phones = null;
		Cursor structuredNames = null;
		List<ContactVo> contactList = new ArrayList<ContactVo>();
		// Returns contacts in visible groups, ordered by SORT_KEY_PRIMARY with the provider's
		// localized collation; the list is sorted again at the end.
		cursor = cr.query(
		// 指定要查询的内容提供者
				ContactsContract.Contacts.CONTENT_URI,
				// 查询的列
				new String[] {
						// 查询的相应联系人的id字段
						ContactsContract.Contacts._ID,
						// 查询的相应联系人的姓名字段
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER,
						ContactsContract.Contacts.SORT_KEY_PRIMARY },
				// 条件
				(mShowInvisible ? "" : ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'"),
				// 条件的参数
				null,
				// 排序
				ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
		// Collects quoted ids for the IN clauses of the two follow-up queries.
		StringBuffer ids = new StringBuffer();

		if (cursor != null) {
			ContactVo resultVo;
			while (cursor.moveToNext()) {
				// Contacts with no phone number or an empty display name are left out entirely, so
				// the later queries never see their ids.
				if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) == 1) {// 是否有电话号码
					String displayName = cursor
							.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					if (!TextUtils.isEmpty(displayName)) {
						int contactsId = cursor.getInt(cursor
								.getColumnIndex(ContactsContract.Contacts._ID));
						// For example, ids 12 and 34 build "'12','34',"; the trailing comma is
						// removed before use.
						ids.append("'" + contactsId + "'" + ",");
						resultVo = new ContactVo();
						resultVo.setFileType(5);
						resultVo.setContactId(contactsId);
						resultVo.setDisplayName(displayName);
						resultVo.setSortKey(cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY)));
						contactList.add(resultVo);
					}
				}
			}
			cursor.close();
		}

		// 查询电话类型的数据操作
		if (ids.length() > 0) {
			// Reached only when at least one contact qualified; otherwise both data queries are
			// skipped and an empty list is sorted and returned.
			ids.deleteCharAt(ids.length() - 1);
			// Phone rows for the collected ids, for example "contact_id in('12','34')".
			String where = "mimetype='vnd.android.cursor.item/phone_v2' AND contact_id in(" + ids
					+ ")";
			phones = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {
					ContactsContract.Data.CONTACT_ID,
					// 查询的相应类型的字段
					ContactsContract.CommonDataKinds.Phone.TYPE,
					// 查询的相应号码的字段
					ContactsContract.CommonDataKinds.Phone.NUMBER }, where, null, null);
			if (phones != null) {
				int contact_id;
				while (phones.moveToNext()) {
					contact_id = phones.getInt(phones
							.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					// Linear search of the list for each phone row, so cost grows with phones
					// times contacts. break stops at the first match, since each contact id was
					// added once.
					for (ContactVo contactVo : contactList) {
						if (contactVo.getContactId() == contact_id) {
							// The first number seen becomes phoneNumber; every number, including
							// that one, also goes into phoneList.
							if (TextUtils.isEmpty(contactVo.getPhoneNumber()))
								contactVo
										.setPhoneNumber(phones.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
							List<Phone> phoneList = contactVo.getPhoneList();
							// phoneList is created on first use, so a contact with no matching
							// phone rows keeps a null list.
							if (phoneList == null) {
								phoneList = new ArrayList<Phone>();
								contactVo.setPhoneList(phoneList);
							}
							Phone phoneVo = new Phone();
							phoneVo.setType(phones.getInt(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
							phoneVo.setNumber(phones.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
							phoneList.add(phoneVo);
							break;
						}
					}
				}
				phones.close();
			}

			// 查询名字类型的数据操作
			structuredNames = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {
					ContactsContract.Data.CONTACT_ID,
					ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
					ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
					ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
					ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.StructuredName.PREFIX,
					ContactsContract.CommonDataKinds.StructuredName.SUFFIX }, "contact_id in("
					+ ids.toString()
					+ ") AND mimetype='vnd.android.cursor.item/name'", null, null);
			// Name rows for the same ids, read only when the cursor is non-null.
			if (structuredNames != null) {
				int contacts_id;
				StructuredName structuredNameVo;
				while (structuredNames.moveToNext()) {
					contacts_id = structuredNames.getInt(structuredNames
							.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					for (ContactVo contactVo : contactList) {
						// If a contact has several name rows, each replaces the previous
						// StructuredName, so the last one read is kept.
						if (contactVo.getContactId() == contacts_id) {
							structuredNameVo = new StructuredName();
							structuredNameVo
									.setGivenName(structuredNames.getString(structuredNames
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
							structuredNameVo
									.setMiddleName(structuredNames.getString(structuredNames
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));
							structuredNameVo
									.setFamilyName(structuredNames.getString(structuredNames
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
							structuredNameVo
									.setDisplayName(structuredNames.getString(structuredNames
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)));
							structuredNameVo
									.setPrefix(structuredNames.getString(structuredNames
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX)));
							structuredNameVo
									.setSuffix(structuredNames.getString(structuredNames
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)));
							contactVo.setStructuredNameVo(structuredNameVo);
							break;
						}
					}
				}
				structuredNames.close();
			}

		}

		// This re-sort compares sort keys with a Collator for the default locale. The final order
		// therefore stays alphabetical rather than following raw UTF-16 code units.
		final Collator collator = Collator.getInstance();
		// Collections.sort is stable, so contacts with equal sort keys keep the order from the
		// first query.
		Collections.sort(contactList, new Comparator<ContactVo>() {
			@Override
			public int compare(ContactVo lhs, ContactVo rhs) {
				return collator.compare(lhs.getSortKey(), rhs.getSortKey());
			}
		});

		return contactList;
	}

	/**
	 * 将联系人资料保存到手机通讯录
	 * 
	 * @param contacts
	 *            联系人资料
	 * @return 返回插入结果
	 */
	public boolean insertContacts(ContactVo contacts) {
		// Operations are collected first and applied together in one applyBatch call at the end.
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI);
		// Raw contact with a null account name. It must be operation 0, because every data row
		// below back-references index 0 for its RAW_CONTACT_ID.
		builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
		operationList.add(builder.build());
		// -------------------------设置联系人的姓名----------------------
		StructuredName structuredNameVo = contacts.getStructuredNameVo();
		// Without a StructuredName no name row is written, and the contact is stored with phones
		// only.
		if (structuredNameVo != null) {
			builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
			builder.withValue(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			// 联系人姓名
			builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
					structuredNameVo.getDisplayName());
			builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
					structuredNameVo.getFamilyName());// 姓
			builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
					structuredNameVo.getGivenName());// 名
			builder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
					structuredNameVo.getMiddleName());
			builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX,
					structuredNameVo.getPrefix());// 前缀
			builder.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
					structuredNameVo.getSuffix());
			operationList.add(builder.build());
		}
		// -------------------------- 插入电话 ----------------------
		List<Phone> phoneList = contacts.getPhoneList();
		// One Phone data row per entry, each with its number and type; a null or empty list adds
		// none.
		if (phoneList != null && !phoneList.isEmpty()) {
			for (Phone phoneVo : phoneList) {
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
				builder.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneVo.getNumber());
				builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneVo.getType());
				operationList.add(builder.build());
			}
		}
		boolean saveResult = false;
		try {
			// Any exception from the provider, such as RemoteException or
			// OperationApplicationException, yields false, and the exception itself is discarded.
			cr.applyBatch(ContactsContract.AUTHORITY, operationList);
			saveResult = true;
		} catch (Exception e) {
			saveResult = false;
		}

		return saveResult;
	}

	/**
	 * 将联系人资料列表保存到手机通讯录
	 * 
	 * @param contactList
	 *            联系人资料列表
	 * @return 返回插入结果
	 */
	public boolean insertContactList(List<ContactVo> contactList) {
		// All contacts go into one batch, so any exception returns false for the whole list; a
		// null contactList throws NullPointerException at size() before anything is written.
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		ContactVo contacts;
		ContentProviderOperation.Builder builder;
		for (int i = 0; i < contactList.size(); i++) {
			// Index this contact's raw-contact insert will have in the batch, which its data rows
			// back-reference. For example, a first contact with a name and two phones fills
			// indexes 0-3, so the second contact's raw insert is at 4 and its rows reference 4.
			int rawContactInsertIndex = operationList.size();
			contacts = contactList.get(i);
			builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
			// withYieldAllowed lets the provider yield its transaction after this operation, so a
			// large import does not hold the database the whole time.
			builder.withYieldAllowed(true);
			operationList.add(builder.build());
			// -------------------------设置联系人的姓名----------------------
			StructuredName structuredNameVo = contacts.getStructuredNameVo();
			// Same name row as insertContacts, but it references rawContactInsertIndex instead of
			// 0.
			if (structuredNameVo != null) {
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex);
				builder.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				// 联系人姓名
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						structuredNameVo.getDisplayName());
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
						structuredNameVo.getFamilyName());// 姓
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
						structuredNameVo.getGivenName());// 名
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
						structuredNameVo.getMiddleName());
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX,
						structuredNameVo.getPrefix());// 前缀
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
						structuredNameVo.getSuffix());
				builder.withYieldAllowed(true);
				operationList.add(builder.build());
			}
			// -------------------------- 插入电话 ----------------------
			List<Phone> phoneList = contacts.getPhoneList();
			if (phoneList != null && !phoneList.isEmpty()) {
				for (Phone phoneVo : phoneList) {
					builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex);
					builder.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneVo.getNumber());
					builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneVo.getType());
					builder.withYieldAllowed(true);
					operationList.add(builder.build());
				}
			}
		}

		boolean saveResult = false;
		try {
			// An empty list still calls applyBatch, with no operations.
			cr.applyBatch(ContactsContract.AUTHORITY, operationList);
			saveResult = true;
		} catch (Exception e) {
			saveResult = false;
		}

		return saveResult;
	}
}
