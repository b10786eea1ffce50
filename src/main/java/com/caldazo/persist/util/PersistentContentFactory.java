/*
 * Implements ContentFactory by returning a new PersistentContent on every makeContent call, so no
 * instance is ever shared between callers.
 */
package com.caldazo.persist.util;

public class PersistentContentFactory
    implements ContentFactory {
    
    public Content makeContent() {
        return new PersistentContent();
    }
    
}
