/*
 * Reads the serving cell, and for GSM also its neighbours, from TelephonyManager and returns them
 * as CellIdInfo entries. It returns null rather than an empty list when there is no cell location
 * or the phone is neither GSM nor CDMA.
 */
package com.solvivo.travel.location;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取CellId信息
 */
public class CellIdInfoManager {

	/**
	 * mcc and mnc are fields, so when the operator string is too short they keep values from an
	 * earlier call.
	 */
	int lac;
	String mcc;
	String mnc;
	String current_ci;
	private TelephonyManager manager;
	private CdmaCellLocation cdma;
	private GsmCellLocation gsm;

	public ArrayList<CellIdInfo> getCellIDInfo(Context context) {
		manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		ArrayList<CellIdInfo> cellIDs = new ArrayList<CellIdInfo>();
		CellIdInfo currentCell = new CellIdInfo();
		int type = manager.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_GSM) {
			gsm = (GsmCellLocation) manager.getCellLocation();
			if (gsm == null) {
				cellIDs = null;
			} else {
				lac = gsm.getLac();

				// The operator string is MCC then MNC, split after three characters. For example,
				// "46000" gives mcc "460" and mnc "00".
				if (manager.getNetworkOperator() != null
						&& manager.getNetworkOperator().length() > 4) {
					mcc = manager.getNetworkOperator().substring(0, 3);
					mnc = manager.getNetworkOperator().substring(3,
							manager.getNetworkOperator().length());
				}

				currentCell.cid = gsm.getCid();
				currentCell.mcc = mcc;
				currentCell.mnc = mnc;
				currentCell.lac = lac;
				currentCell.radioType = "gsm";
				cellIDs.add(currentCell);

				List<NeighboringCellInfo> list = manager.getNeighboringCellInfo();
				// 邻区信息不可用时可能为null
				int size = list == null ? 0 : list.size();
				// Neighbours reuse the serving cell's lac, mcc and mnc and get no radioType.
				for (int i = 0; i < size; i++) {
					CellIdInfo info = new CellIdInfo();
					info.cid = list.get(i).getCid();
					info.mcc = mcc;
					info.mnc = mnc;
					info.lac = lac;
					cellIDs.add(info);
				}
			}

		} else if (type == TelephonyManager.PHONE_TYPE_CDMA) {
			cdma = (CdmaCellLocation) manager.getCellLocation();

			if (cdma == null) {
				cellIDs = null;
			} else {
				int sid = cdma.getSystemId();
				int bid = cdma.getBaseStationId();
				int nid = cdma.getNetworkId();
				CellIdInfo info = new CellIdInfo();
				// CDMA ids go into the GSM-shaped fields: base station as cid, network id as lac
				// and system id as mnc.
				info.cid = bid;
				info.lac = nid;
				info.mnc = String.valueOf(sid);

				if (manager.getNetworkOperator() != null
						&& manager.getNetworkOperator().length() > 3) {
					info.mcc = manager.getNetworkOperator().substring(0, 3);
				}

				info.radioType = "cdma";
				cellIDs.add(info);
			}

		} else {
			cellIDs = null;
		}
		return cellIDs;
	}
}
