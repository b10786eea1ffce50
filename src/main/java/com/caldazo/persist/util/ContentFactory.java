package com.caldazo.persist.util;

/** 
 * Build content's instances .
 *
 **/

public interface ContentFactory {

    /**
     * Makes a content.
     *
     * @return the content  
     *
     **/

    Content makeContent();
}
