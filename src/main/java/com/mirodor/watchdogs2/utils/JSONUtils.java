package com.mirodor.watchdogs2.utils;

import org.json.JSONArray;

public class JSONUtils {

    public JSONUtils(){

    }

    /**
     * Searches the serialized array text for the quoted value, so only string entries can match.
     */
    public boolean isInArray(JSONArray jsonArray, String value){
        boolean res=false;

        if(jsonArray.toString().contains("\""+value+"\"")){
            res=true;
        }

        return res;
    }

    public JSONArray removeStringFromArray(JSONArray jsonArray, String value){
        String jsonArrayToString = jsonArray.toString();
        // This pass strips entries that are followed by a comma. The next passes handle the last
        // entry. The value is matched as plain text.
        String replacement = "\""+value+"\",";
        String output=jsonArrayToString.replace(replacement, "");
        // Also removes the entry when it is the last one in the array
        output=output.replace(",\""+value+"\"", "");
        // And when it is the only one
        output=output.replace("\""+value+"\"", "");
        JSONArray array = null;
        try{
            // Returns null if the edited text no longer parses as an array.
            array = new JSONArray(output);
        }catch (Throwable e){

        }

        return array;
    }

}
