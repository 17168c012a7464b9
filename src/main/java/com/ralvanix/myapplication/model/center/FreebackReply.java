package com.ralvanix.myapplication.model.center;

/**
 * Element type of FreeBackViewActivity's reply list. Nothing constructs it: the replies are
 * inflated straight into the layout.
 */
public class FreebackReply {
}
