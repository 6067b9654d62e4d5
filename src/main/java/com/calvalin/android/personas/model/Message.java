/*
 * Holds one server message (a code, severity and text) as a DataObject. getInstances turns a REST
 * message list into model messages that all share the given id.
 */
package com.calvalin.android.personas.model;

import com.calvalin.android.personas.data.model.DataObject;

import java.util.ArrayList;
import java.util.List;

public class Message extends DataObject {

    private String code;
    private String severity;
    private String text;

    public static List<Message> getInstances(int jsonDataId, List<com.calvalin.android.personas.rest.model.Message> messageRestList)
    {
        List<Message> messageList = new ArrayList<>();
        // A null list throws here, unlike the null checks in the usage model factories; an empty
        // list gives an empty result.
        for(int i = 0 ; i < messageRestList.size();i++)
        {
            messageList.add(new Message(jsonDataId, messageRestList.get(i)));
        }

        return messageList;
    }

    public Message()
    {
        // Id 0 with null code, severity and text.
        super(0);
    }

    public Message(int id, com.calvalin.android.personas.rest.model.Message restMessage)
    {
        // Copies the code, severity and text from the REST message; a null source throws.
        this(id, restMessage.getCode(), restMessage.getSeverity(), restMessage.getText());
    }

    public Message(int id, String code, String severity, String text) {
        super(id);
        setCode(code);
        setSeverity(severity);
        setText(text);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
