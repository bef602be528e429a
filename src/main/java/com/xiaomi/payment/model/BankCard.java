package com.xiaomi.payment.model;

import android.content.SharedPreferences;

import java.io.Serializable;

/**
 * The bank card a user paid with last, kept in the user's payment preferences.
 */
public class BankCard implements Serializable {
    /**
     * Fixed so serialized cards stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** The server's id of the card, sent as "userBankId". */
    public String mBankCardId;
    public String mBankName;
    public String mTailNum;

    /**
     * Null when no card is saved.
     */
    public static BankCard restore(SharedPreferences userStorage) {
        // The id alone decides whether a card is saved; the name and tail fall back to empty
        // strings.
        String id = userStorage.getString("bank_card_id", null);
        if (id == null) {
            return null;
        }
        BankCard card = new BankCard();
        card.mBankCardId = id;
        card.mBankName = userStorage.getString("bank_card_name", "");
        card.mTailNum = userStorage.getString("bank_card_tail", "");
        return card;
    }
}
