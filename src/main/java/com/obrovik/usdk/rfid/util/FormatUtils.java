/*
 * Turns the command byte and status byte of a reader reply into display text drawn from the app's
 * string resources. format is the entry point: it chooses a status suffix from the status byte and
 * puts the command name from CMDCodeFormat in front of it. For any status other than the two fixed
 * ones, it also appends the reason text from errorFormat. All members are static and hold no
 * state, so calls may come in any order. Each needs a Context only to reach the resources, and
 * unmatched bytes end in a generic unknown-operation or unknown-error string rather than an
 * exception.
 */
package com.obrovik.usdk.rfid.util;

import android.content.Context;

import com.obrovik.usdk.R;

/**
 * Static helpers only, with no fields, so nothing carries over between calls and the Context is
 * the only input besides the bytes.
 */
public class FormatUtils {
    // Status code 16 means success, 17 a plain failure; any other value is an error code.
    public static String format(byte CMDCODE, byte error, Context context) {
        // The byte is widened to int for the comparison, so the literals 16 and 17 match exactly
        // those byte values; negative bytes can never equal them and always take the last branch.
        if (error == 16) {
            // The command name and status text are joined with no separator added here. Example:
            // format((byte) -128, (byte) 16, ctx) yields the inventory string followed directly by
            // the command_succeeded string.
            return CMDCodeFormat(CMDCODE, context) + context.getString(R.string.command_succeeded);
        } else if (error == 17) {
            // Status 17 carries no reason, so errorFormat is not consulted.
            return CMDCodeFormat(CMDCODE, context) + context.getString(R.string.command_failed);
        } else {
            // Every other status, including 0 and negative bytes, gets a reason suffix. Example:
            // error 54 produces the command name, then command_failed_reason, then the
            // no_tag_error text; error 88 has no case in errorFormat and ends with unknown_error.
            return CMDCodeFormat(CMDCODE, context) + context.getString(R.string.command_failed_reason) + errorFormat(error, context);
        }
    }

    /**
     * Maps a command byte to its name string. Java bytes are signed, so command bytes of 128 or
     * more unsigned arrive here as negatives, which is why many cases are below zero. The method
     * is public, so it can also be used without a status byte.
     */
    public static String CMDCodeFormat(byte CMDCODE, Context context) {
        // Three codes are tested first with plain ifs, ahead of the switch chain. Their results
        // are returned from the else branches at the bottom of the method, so the string for -96
        // sits furthest from this test.
        if (CMDCODE != -96) {
            if (CMDCODE != -95) {
                if (CMDCODE != 126) {
                    // The chain of switches is one lookup split into contiguous runs. Each case
                    // returns, so there is no fall-through between cases, and each default hands
                    // the byte on to the next switch. Byte.MIN_VALUE is -128, the first value of
                    // the run -128 through -122.
                    switch (CMDCODE) {
                        case Byte.MIN_VALUE:
                            return context.getResources().getString(R.string.inventory);
                        case -127:
                            return context.getResources().getString(R.string.read_tag_c);
                        case -126:
                            return context.getResources().getString(R.string.write_tag_c);
                        case -125:
                            return context.getResources().getString(R.string.lock_tag_c);
                        case -124:
                            return context.getResources().getString(R.string.kill_tag_c);
                        case -123:
                            return context.getResources().getString(R.string.set_access_epc_match);
                        case -122:
                            return context.getResources().getString(R.string.get_access_epc_match);
                        default:
                            // Second run, -119 through -114; -121 and -120 match nothing in any
                            // switch and end at unknown_operate.
                            switch (CMDCODE) {
                                case -119:
                                    return context.getResources().getString(R.string.real_time_inventory);
                                case -118:
                                    return context.getResources().getString(R.string.fast_switch_ant_inv);
                                case -117:
                                    return context.getResources().getString(R.string.customized_session);
                                case -116:
                                    return context.getResources().getString(R.string.set_impinj);
                                case -115:
                                    return context.getResources().getString(R.string.set_and_save_impinj);
                                case -114:
                                    return context.getResources().getString(R.string.get_imping);
                                default:
                                    // Third run, -112 through -109; -113 is not listed and ends at
                                    // unknown_operate.
                                    switch (CMDCODE) {
                                        case -112:
                                            return context.getResources().getString(R.string.get_inventory_buff);
                                        case -111:
                                            return context.getResources().getString(R.string.get_ant_reset_inv);
                                        case -110:
                                            return context.getResources().getString(R.string.get_inventory_buffer_tag_count);
                                        case -109:
                                            return context.getResources().getString(R.string.reset_inventory_buff);
                                        default:
                                            // Fourth run, -80 through -76. Example: a command byte
                                            // of -80 is not one of the three tested at the top and
                                            // misses the first three runs, so it is matched here.
                                            switch (CMDCODE) {
                                                case -80:
                                                    return context.getResources().getString(R.string.iso_B_inv);
                                                case -79:
                                                    return context.getResources().getString(R.string.iso_B_read);
                                                case -78:
                                                    return context.getResources().getString(R.string.iso_b_write_tag);
                                                case -77:
                                                    return context.getResources().getString(R.string.iso_b_lock_tag);
                                                case -76:
                                                    return context.getResources().getString(R.string.iso_b_query_lock_tag);
                                                default:
                                                    // Positive codes start here with 96 through 99; 100
                                                    // and 101 are not listed.
                                                    switch (CMDCODE) {
                                                        case 96:
                                                            return context.getResources().getString(R.string.read_gpio_value);
                                                        case 97:
                                                            return context.getResources().getString(R.string.write_gpio_value);
                                                        case 98:
                                                            return context.getResources().getString(R.string.set_ant_conn);
                                                        case 99:
                                                            return context.getResources().getString(R.string.get_ant_conn);
                                                        default:
                                                            // Run of 102 through 106; 107 to 111 have no entry
                                                            // and fall through to unknown_operate.
                                                            switch (CMDCODE) {
                                                                case 102:
                                                                    return context.getResources().getString(R.string.set_temp_output_power);
                                                                case 103:
                                                                    return context.getResources().getString(R.string.set_reader_identi);
                                                                case 104:
                                                                    return context.getResources().getString(R.string.get_reader_identi);
                                                                case 105:
                                                                    return context.getResources().getString(R.string.set_rf_link_pro);
                                                                case 106:
                                                                    return context.getResources().getString(R.string.get_rf_link_pro);
                                                                default:
                                                                    // Last run, 112 through 123. 126 is handled by the
                                                                    // if at the top and never reaches this switch, while
                                                                    // 124, 125 and 127 do reach it and are reported as
                                                                    // unknown.
                                                                    switch (CMDCODE) {
                                                                        case 112:
                                                                            return context.getResources().getString(R.string.reset);
                                                                        case 113:
                                                                            return context.getResources().getString(R.string.set_uart_baudrate);
                                                                        case 114:
                                                                            return context.getResources().getString(R.string.get_firmware_version);
                                                                        case 115:
                                                                            return context.getResources().getString(R.string.set_reader_add);
                                                                        case 116:
                                                                            return context.getResources().getString(R.string.set_work_ant);
                                                                        case 117:
                                                                            return context.getResources().getString(R.string.get_work_ant);
                                                                        case 118:
                                                                            return context.getResources().getString(R.string.set_output_power);
                                                                        case 119:
                                                                            return context.getResources().getString(R.string.get_output_power);
                                                                        case 120:
                                                                            return context.getResources().getString(R.string.set_freq_reg);
                                                                        case 121:
                                                                            return context.getResources().getString(R.string.get_freq_reg);
                                                                        case 122:
                                                                            return context.getResources().getString(R.string.set_beeper_mode);
                                                                        case 123:
                                                                            return context.getResources().getString(R.string.get_rader_temp);
                                                                        default:
                                                                            // Any byte not matched above, including 0, gets the
                                                                            // generic text, so the method returns a string for
                                                                            // every byte value instead of failing on an unknown
                                                                            // code.
                                                                            return context.getResources().getString(R.string.unknown_operate);
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
                } else {
                    // Reached only for command byte 126.
                    return context.getResources().getString(R.string.get_rf_port);
                }
            } else {
                // Reached only for command byte -95.
                return context.getResources().getString(R.string.query_reader_status);
            }
        } else {
            // Reached only for command byte -96, the first value tested.
            return context.getResources().getString(R.string.set_reader_status);
        }
    }

    /**
     * Maps a status byte to its reason text for format. format calls it only when the status is
     * neither 16 nor 17; those two values would land on unknown_error here.
     */
    private static String errorFormat(byte error, Context context) {
        // Like CMDCodeFormat, this is a chain of switches whose defaults pass the byte to the next
        // range: 32 through 37, 49 through 56, 64 through 87, then 89 through 101.
        switch (error) {
            // Example: error 35 matches here and returns write_flash_error, while error 38 passes
            // through every switch and returns unknown_error.
            case 32:
                return context.getResources().getString(R.string.cup_seset_error);
            case 33:
                return context.getResources().getString(R.string.cw_on_error);
            case 34:
                return context.getResources().getString(R.string.antenna_miss_error);
            case 35:
                return context.getResources().getString(R.string.write_flash_error);
            case 36:
                return context.getResources().getString(R.string.Read_flash_error);
            case 37:
                return context.getResources().getString(R.string.set_output_power_error);
            default:
                // Run of 49 through 56; 38 to 48 are not listed and end at unknown_error.
                switch (error) {
                    case 49:
                        return context.getResources().getString(R.string.tag_inventory_error);
                    case 50:
                        return context.getResources().getString(R.string.tag_read_error);
                    case 51:
                        return context.getResources().getString(R.string.tag_write_error);
                    case 52:
                        return context.getResources().getString(R.string.tag_lock_error);
                    case 53:
                        return context.getResources().getString(R.string.tag_kill_error);
                    case 54:
                        return context.getResources().getString(R.string.no_tag_error);
                    case 55:
                        return context.getResources().getString(R.string.inventory_ok_but_access_fail);
                    case 56:
                        return context.getResources().getString(R.string.buffer_is_empty_error);
                    default:
                        // Run of 64 through 87 in one continuous block; 57 to 63 have no entry.
                        switch (error) {
                            case 64:
                                return context.getResources().getString(R.string.access_ro_password_error);
                            case 65:
                                return context.getResources().getString(R.string.parameter_invalid);
                            case 66:
                                return context.getResources().getString(R.string.parameter_invalid_wordcnt_too_long);
                            case 67:
                                return context.getResources().getString(R.string.parameter_invaild_membank_out_of_range);
                            case 68:
                                return context.getResources().getString(R.string.parameter_invaild_lock_region_out_of_range);
                            case 69:
                                return context.getResources().getString(R.string.parameter_invaild_lock_action_out_of_range);
                            case 70:
                                return context.getResources().getString(R.string.parameter_reader_address_invaild);
                            case 71:
                                return context.getResources().getString(R.string.parameter_invaild_antenna_id_out_of_range);
                            case 72:
                                return context.getResources().getString(R.string.parameter_invaild_output_power_out_of_range);
                            case 73:
                                return context.getResources().getString(R.string.parameter_invaild_frequency_region_out_of_range);
                            case 74:
                                return context.getResources().getString(R.string.parameter_invaild_baudrate_out_of_range);
                            case 75:
                                return context.getResources().getString(R.string.parameter_beeper_mode_out_of_range);
                            case 76:
                                return context.getResources().getString(R.string.parameter_epc_match_len_too_long);
                            case 77:
                                return context.getResources().getString(R.string.parameter_epc_match_len_error);
                            case 78:
                                return context.getResources().getString(R.string.parameter_invaild_epc_match_mode);
                            case 79:
                                return context.getResources().getString(R.string.parameter_invaild_frequency_range);
                            case 80:
                                return context.getResources().getString(R.string.fail_to_get_rn16_from_tag);
                            case 81:
                                return context.getResources().getString(R.string.parameter_invaild_drm_mode);
                            case 82:
                                return context.getResources().getString(R.string.pll_lock_fail);
                            case 83:
                                return context.getResources().getString(R.string.rf_chip_fail_to_response);
                            case 84:
                                return context.getResources().getString(R.string.fail_to_chieve_desired_output_power);
                            case 85:
                                return context.getResources().getString(R.string.copyright_authentication_fail);
                            case 86:
                                return context.getResources().getString(R.string.spectrum_regulation_error);
                            case 87:
                                return context.getResources().getString(R.string.output_power_too_low);
                            default:
                                // Codes 89 through 101 return fixed English literals rather than
                                // resource strings, so this range reads the same whatever the
                                // device language is; 88 is skipped and ends at unknown_error.
                                switch (error) {
                                    case 89:
                                        return "Not support Command";
                                    case 90:
                                        return "No TAG";
                                    case 91:
                                        return "Access password error";
                                    case 92:
                                        return "Kill password error";
                                    case 93:
                                        return "Kill password can not be zero";
                                    case 94:
                                        return "Tag has been locked";
                                    case 95:
                                        return "Tag has not locked";
                                    case 96:
                                        return "Command operate error";
                                    case 97:
                                        return "Inventory tag but communicate error";
                                    case 98:
                                        return "Tag return error";
                                    case 99:
                                        return "Command length error";
                                    case 100:
                                        return "Command invalid";
                                    case 101:
                                        return "communicate error";
                                    default:
                                        // Any remaining byte, negatives included, gets the generic
                                        // error text, so every status outside the listed ranges
                                        // still yields a reason string.
                                        return context.getResources().getString(R.string.unknown_error);
                                }
                        }
                }
        }
    }
}
