/*
 * Holds push message data; only msg_type, is_view and have_post are public, and the other four
 * fields are private.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class PushMessage implements Serializable {

    private String coop_msgType;
    private String issue_id;
    private String telephone;
    public String msg_type;
    private String url;
    public String is_view;
    public String have_post;
}
