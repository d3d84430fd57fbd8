// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
package semusi.context.ui;

public class AlertPopupData {
    private String title;
    private String message;
    private String url;
    private String buttonText;
    private String campaignData;
    private String backgroundColor;
    private String textColor;
    private String buttonBGColor;
    private String buttonTextColor;
    private String crossIconColor;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setCampaignData(String campaignData) {
        this.campaignData = campaignData;
    }

    public String getCampaignData() {
        return campaignData;
    }

    public void setBackgroundColor(String color) {
        this.backgroundColor = color;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setTextColor(String color) {
        this.textColor = color;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setButtonBGColor(String color) {
        this.buttonBGColor = color;
    }

    public String getButtonBGColor() {
        return buttonBGColor;
    }

    public void setButtonTextColor(String color) {
        this.buttonTextColor = color;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public void setCrossIconColor(String color) {
        this.crossIconColor = color;
    }

    public String getCrossIconColor() {
        return crossIconColor;
    }
}
