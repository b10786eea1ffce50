package com.caldazo.db.persist;

import com.caldazo.db.persist.object.CRUDCallback;
import com.caldazo.db.persist.object.Validatable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mapped class, as a caller of the library writes one: valid once it has
 * an owner, and it keeps the notifications it gets.
 */
public class Account implements Validatable, CRUDCallback {
    private long id;
    private String owner;
    private long balance;
    /**
     * Public so tests can read the notifications in the order they came.
     */
    public final List<String> notified = new ArrayList<>();

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public long getBalance() { return balance; }
    public void setBalance(long balance) { this.balance = balance; }

    /**
     * An account without an owner fails validation, so inserting or updating it throws.
     */
    public boolean validate() { return owner != null; }
    public void saveNotify() { notified.add("save"); }
    public void modifyNotify() { notified.add("modify"); }
    public void deleteNotify() { notified.add("delete"); }
    public void loadNotify() { notified.add("load"); }
}
