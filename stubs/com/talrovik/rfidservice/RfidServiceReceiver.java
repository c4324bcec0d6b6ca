// Stand-in for the RFID service app on the device (package com.talrovik.rfidservice), which ModuleController drives
// by broadcasts: it takes the com.talrovik.rfid.action.* broadcasts and answers each with its reply.* broadcast a short
// while later, as the reader would. It keeps the reader's state (connected, beep, rssi range, parameters, antennas,
// power range) and works on the simulated tags in the field (rfidsim.TagField, the `tags` setting). The host example
// registers it before the first call.
package com.talrovik.rfidservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.talrovik.rfidservice.sdk.DataUtils;

import rfidsim.TagField;

public class RfidServiceReceiver extends BroadcastReceiver {
    private static final long DELAY_MS = 30;
    /** Band edges in MHz by region (DataUtils.REG_*), hopped in 0.5 MHz steps. */
    private static final double[][] BANDS = {{920.5, 924.5}, {902, 928}, {916.7, 920.9}, {917, 920.8},
            {865.6, 867.6}, {865, 867}, {840, 960}};
    private static final int POWER_MIN = 5, POWER_MAX = 30;
    /** Largest value of each settable parameter key (0 power, 1 region, 2 session, 3 Q, 4 TID on); 5 and 6 are read only. */
    private static final int[] PARA_MAX = {POWER_MAX, 6, 3, 15, 1};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean starting, connected, beep, inventory;
    private float rssiMin = -90, rssiMax = -20;
    /** By key: power, region, session, Q, TID on, temperature, handle battery level. */
    private final int[] params = {26, DataUtils.REG_CHINA, DataUtils.SESSION0, 4, 1, 36, 85};
    private int[] antennas = {1, 0, 0, 0};
    private int hop;

    public static IntentFilter filter() {
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{DataUtils.ACTION_START_SERVICE, DataUtils.ACTION_CONNECT, DataUtils.ACTION_DISCONNECT,
                DataUtils.ACTION_GET_INFO, DataUtils.ACTION_SET_PARAMETERS, DataUtils.ACTION_GET_PARAMETERS,
                DataUtils.ACTION_SET_RSSI_RANGE, DataUtils.ACTION_GET_RSSI_RANGE, DataUtils.ACTION_GET_POWER_RANGE,
                DataUtils.ACTION_SET_BEEP, DataUtils.ACTION_REFRESH_MODULE, DataUtils.ACTION_CHECK_ANTENNAS_ENABLE,
                DataUtils.ACTION_SET_ANTENNAS_ENABLE, DataUtils.ACTION_INVENTORY_TAG, DataUtils.ACTION_INVENTORY_TAG_STOP,
                DataUtils.ACTION_READ_TAG, DataUtils.ACTION_WRITE_TAG, DataUtils.ACTION_LOCK_TAG}) {
            filter.addAction(a);
        }
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent in) {
        String action = in.getAction();
        if (DataUtils.ACTION_START_SERVICE.equals(action)) {
            // Start requests that come while the service is starting make one start, announced once.
            if (!starting) {
                starting = true;
                handler.postDelayed(() -> {
                    starting = false;
                    context.sendBroadcast(new Intent(DataUtils.REPLY_SERVICE_START));
                }, DELAY_MS);
            }
        } else if (DataUtils.ACTION_CONNECT.equals(action)) {
            connected = true;
            reply(context, new Intent(DataUtils.REPLY_CONNECT).putExtra(DataUtils.KEY_IS_SUCCESS, true));
        } else if (DataUtils.ACTION_DISCONNECT.equals(action)) {
            reply(context, new Intent(DataUtils.REPLY_DISCONNECT).putExtra(DataUtils.KEY_IS_SUCCESS, connected));
            connected = inventory = false;
        } else if (DataUtils.ACTION_SET_BEEP.equals(action)) {
            beep = in.getBooleanExtra(DataUtils.KEY_ON_OFF, beep);
            reply(context, new Intent(DataUtils.REPLY_SET_BEEP));
        } else if (DataUtils.ACTION_INVENTORY_TAG_STOP.equals(action)) {
            inventory = false;
        } else if (!connected) {
            reply(context, new Intent(DataUtils.REPLY_ERROR));
        } else {
            answer(context, action, in);
        }
    }

    /** The actions that need the reader connected. */
    private void answer(Context context, String action, Intent in) {
        switch (action) {
            case DataUtils.ACTION_GET_INFO:
                double[] band = BANDS[params[DataUtils.PARA_REGION]];
                reply(context, new Intent(DataUtils.REPLY_GET_INFO).putExtra(DataUtils.KEY_GET_INFO,
                        "UHF reader stand-in: power " + params[DataUtils.PARA_POWER] + " dBm, band " + band[0] + "-"
                                + band[1] + " MHz, session " + params[DataUtils.PARA_SESSION] + ", beep " + (beep ? "on" : "off")
                                + ", " + TagField.get().inField().size() + " tags in the field"));
                break;
            case DataUtils.ACTION_SET_PARAMETERS: {
                int key = in.getIntExtra(DataUtils.KEY_PARA_KEY, DataUtils.PARA_READ_ERR);
                int value = in.getIntExtra(DataUtils.KEY_PARA_VALUE, -1);
                boolean ok = key >= 0 && key < PARA_MAX.length && value >= (key == DataUtils.PARA_POWER ? POWER_MIN : 0)
                        && value <= PARA_MAX[key];
                if (ok) {
                    params[key] = value;
                }
                reply(context, new Intent(DataUtils.REPLY_SET_PARAMETERS).putExtra(DataUtils.KEY_PARA_KEY, key)
                        .putExtra(DataUtils.KEY_IS_SUCCESS, ok));
                break;
            }
            case DataUtils.ACTION_GET_PARAMETERS: {
                int key = in.getIntExtra(DataUtils.KEY_PARA_KEY, DataUtils.PARA_READ_ERR);
                if (key == DataUtils.PARA_HANDLERBETTERY) {
                    reply(context, new Intent(DataUtils.REPLY_GET_HANDLEVEL).putExtra(DataUtils.KEY_HANDLERLEVEL, params[key]));
                } else if (key >= 0 && key < params.length) {
                    reply(context, new Intent(DataUtils.REPLY_GET_PARAMETERS).putExtra(DataUtils.KEY_PARA_KEY, key)
                            .putExtra(DataUtils.KEY_PARA_VALUE, params[key]));
                } else {
                    reply(context, new Intent(DataUtils.REPLY_GET_PARAMETERS).putExtra(DataUtils.KEY_PARA_KEY, DataUtils.PARA_READ_ERR));
                }
                break;
            }
            case DataUtils.ACTION_SET_RSSI_RANGE:
                rssiMin = in.getFloatExtra(DataUtils.KEY_RSSI_MIN, rssiMin);
                rssiMax = in.getFloatExtra(DataUtils.KEY_RSSI_MAX, rssiMax);
                reply(context, new Intent(DataUtils.REPLY_SET_RSSI_RANGE));
                break;
            case DataUtils.ACTION_GET_RSSI_RANGE:
                reply(context, new Intent(DataUtils.REPLY_GET_RSSI_RANGE).putExtra(DataUtils.KEY_RSSI_MIN, rssiMin)
                        .putExtra(DataUtils.KEY_RSSI_MAX, rssiMax));
                break;
            case DataUtils.ACTION_GET_POWER_RANGE:
                reply(context, new Intent(DataUtils.REPLY_GET_POWER_RANGE).putExtra(DataUtils.KEY_POWER_MIN, POWER_MIN)
                        .putExtra(DataUtils.KEY_POWER_MAX, POWER_MAX));
                break;
            case DataUtils.ACTION_REFRESH_MODULE:
                hop = 0;
                reply(context, new Intent(DataUtils.REPLY_REFRESH_MODULE));
                break;
            case DataUtils.ACTION_CHECK_ANTENNAS_ENABLE:
                reply(context, new Intent(DataUtils.REPLY_CHECK_ANTENNAS_ENABLE).putExtra(DataUtils.KEY_ANT_ENABLE, antennas.clone()));
                break;
            case DataUtils.ACTION_SET_ANTENNAS_ENABLE: {
                int[] ants = in.getIntArrayExtra(DataUtils.KEY_ANT_ENABLE);
                boolean ok = false;
                for (int i = 0; ants != null && i < ants.length; i++) {
                    ok |= ants[i] != 0; // at least one antenna stays on
                }
                if (ok) {
                    antennas = ants.clone();
                }
                reply(context, new Intent(DataUtils.REPLY_SET_ANTENNAS_ENABLE).putExtra(DataUtils.KEY_IS_SUCCESS, ok));
                break;
            }
            case DataUtils.ACTION_INVENTORY_TAG:
                inventory = true;
                inventoryRound(context);
                break;
            default:
                tagMemory(context, action, in);
        }
    }

    /** One round: an inventorytag reply per tag whose rssi lies in the range, then inventorytagend. */
    private void inventoryRound(Context context) {
        double[] band = BANDS[params[DataUtils.PARA_REGION]];
        float freq = (float) (band[0] + (hop++ % ((int) ((band[1] - band[0]) / 0.5) + 1)) * 0.5);
        for (TagField.Tag tag : TagField.get().inField()) {
            float rssi = tag.rssi();
            if (rssi < rssiMin || rssi > rssiMax) {
                continue;
            }
            byte[] epc = TagField.hex(tag.epc());
            byte[] tid = params[DataUtils.PARA_ENABLE_TID] == 1 ? TagField.hex(tag.tid()) : null;
            byte[] epcTid = TagField.hex(tag.epc() + (tid == null ? "" : tag.tid()));
            replyInInventory(context, new Intent(DataUtils.REPLY_INVENTORY_TAG).putExtra(DataUtils.KEY_EPC_TID, epcTid)
                    .putExtra(DataUtils.KEY_EPC, epc).putExtra(DataUtils.KEY_TID, tid)
                    .putExtra(DataUtils.KEY_PC, TagField.hex(tag.pc())).putExtra(DataUtils.KEY_COUNT, (byte) 1)
                    .putExtra(DataUtils.KEY_RSSI, rssi).putExtra(DataUtils.KEY_FREQ, freq));
        }
        replyInInventory(context, new Intent(DataUtils.REPLY_INVENTORY_TAG_END));
    }

    /** readtag, writetag, locktag on the tag with the given EPC; a refusal is a failure reply. */
    private void tagMemory(Context context, String action, Intent in) {
        byte[] epc = in.getByteArrayExtra(DataUtils.KEY_TAG_EPC);
        byte[] pwd = in.getByteArrayExtra(DataUtils.KEY_PASSWORD);
        TagField.Tag tag = epc == null ? null : TagField.get().find(TagField.hexOf(epc, 0, epc.length));
        String password = pwd == null ? "" : TagField.hexOf(pwd, 0, pwd.length);
        int bank = in.getIntExtra(DataUtils.KEY_BANK, -1);
        int address = in.getIntExtra(DataUtils.KEY_ADDRESS, 0);
        try {
            if (tag == null) {
                throw new TagField.TagException("no tag");
            }
            if (DataUtils.ACTION_READ_TAG.equals(action)) {
                String data = tag.read(bank, address, in.getIntExtra(DataUtils.KEY_BLOCK_COUNT, 0), password);
                reply(context, new Intent(DataUtils.REPLY_READ_TAG).putExtra(DataUtils.KEY_TAG_DATA, TagField.hex(data)));
            } else if (DataUtils.ACTION_WRITE_TAG.equals(action)) {
                byte[] data = in.getByteArrayExtra(DataUtils.KEY_TAG_DATA);
                tag.write(bank, address, data == null ? "" : TagField.hexOf(data, 0, data.length), password);
                reply(context, new Intent(DataUtils.REPLY_WRITE_TAG).putExtra(DataUtils.KEY_IS_SUCCESS, true));
            } else {
                lock(tag, in.getIntExtra(DataUtils.KEY_MEM_BANK, -1), in.getIntExtra(DataUtils.KEY_LOCK_TYPE, -1), password);
                reply(context, new Intent(DataUtils.REPLY_LOCK_TAG).putExtra(DataUtils.KEY_LOCK_TYPE,
                        in.getIntExtra(DataUtils.KEY_LOCK_TYPE, -1)));
            }
        } catch (TagField.TagException | IllegalArgumentException e) {
            if (DataUtils.ACTION_WRITE_TAG.equals(action)) {
                reply(context, new Intent(DataUtils.REPLY_WRITE_TAG).putExtra(DataUtils.KEY_IS_SUCCESS, false));
            } else if (DataUtils.ACTION_LOCK_TAG.equals(action)) {
                reply(context, new Intent(DataUtils.REPLY_LOCK_TAG).putExtra(DataUtils.KEY_LOCK_TYPE, DataUtils.LOCK_ERR));
            } else {
                reply(context, new Intent(DataUtils.REPLY_ERROR));
            }
        }
    }

    /** memBank in BANK_* numbers (reserved: both passwords); lockType LOCK_TYPE_* as the tag's lock actions. */
    private static void lock(TagField.Tag tag, int memBank, int lockType, String password) throws TagField.TagException {
        int[] actions = {TagField.LOCKED, TagField.OPEN, TagField.PERMA_LOCKED, TagField.PERMA_OPEN};
        if (lockType < 0 || lockType >= actions.length || memBank < DataUtils.BANK_RESERVED || memBank > DataUtils.BANK_USER) {
            throw new TagField.TagException("no such lock");
        }
        int[] areas = memBank == DataUtils.BANK_RESERVED ? new int[]{TagField.AREA_KILL, TagField.AREA_ACCESS}
                : new int[]{memBank == DataUtils.BANK_EPC ? TagField.AREA_EPC : memBank == DataUtils.BANK_TID ? TagField.AREA_TID : TagField.AREA_USER};
        for (int area : areas) {
            tag.lock(area, actions[lockType], password);
        }
    }

    private void reply(final Context context, final Intent reply) {
        handler.postDelayed(() -> context.sendBroadcast(reply), DELAY_MS);
    }

    /** An inventory reply still pending when inventorytagstop comes is dropped. */
    private void replyInInventory(final Context context, final Intent reply) {
        handler.postDelayed(() -> {
            if (inventory) {
                context.sendBroadcast(reply);
            }
        }, DELAY_MS);
    }
}
