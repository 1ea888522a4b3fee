/*
 * Holds a TaskPraise in a public field, replacing its null default.
 */
package com.bellarix.UI.event;

import com.bellarix.UI.server.task.TaskPraise;

public class ResponseEvent {
    public ResponseEvent(TaskPraise data){
       this.data = data;

    }

    public TaskPraise data = null;
}
