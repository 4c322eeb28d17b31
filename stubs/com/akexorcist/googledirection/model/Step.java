// Stand-in for google-direction-library (com.akexorcist:googledirectionlibrary), which Maven Central does not serve.
// Holds only what the app reads of a route step: its instruction and its polyline.
package com.akexorcist.googledirection.model;

public class Step {
    private final String htmlInstruction;
    private final Polyline polyline;

    public Step(String htmlInstruction, Polyline polyline) {
        this.htmlInstruction = htmlInstruction;
        this.polyline = polyline;
    }

    public String getHtmlInstruction() {
        return htmlInstruction;
    }

    public Polyline getPolyline() {
        return polyline;
    }
}
