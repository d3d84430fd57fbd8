// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
// Colours are taken but not drawn by this stand-in.
package semusi.context.ui;

public class AlertPopupData {
    private String title;
    private String message;
    private String url;
    private String buttonText;
    private String campaignData;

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
    }

    public void setTextColor(String color) {
    }

    public void setButtonBGColor(String color) {
    }

    public void setButtonTextColor(String color) {
    }

    public void setCrossIconColor(String color) {
    }
}
