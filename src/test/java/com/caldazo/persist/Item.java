package com.caldazo.persist;

import com.caldazo.persist.lock.Lock;

/**
 * A persistent item, as a caller of the library writes one: it reads and
 * writes its fields through its state.
 */
public class Item extends BasePersistent {

    /**
     * The field names are the column names NAME and PRICE, the same keys Shop.item puts.
     */
    public Object getItemName() {
        return get("NAME");
    }

    public Object getPrice() {
        return get("PRICE");
    }

    public void setPrice(Lock lock, Object price) throws PersistenceException {
        set(lock, "PRICE", price);
    }
}
