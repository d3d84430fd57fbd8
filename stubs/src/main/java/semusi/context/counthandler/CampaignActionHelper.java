// Stand-in for the FenraNex SDK (outside code that cannot be had here): a small working replacement.
package semusi.context.counthandler;

import semusi.model.campaign.Campaign;

public class CampaignActionHelper {
    public interface CampaignActionListener {
        void onCampaignAction(Campaign campaign);
    }

    private static final CampaignActionHelper INSTANCE = new CampaignActionHelper();
    private CampaignActionListener listener;

    public static CampaignActionHelper getInstance() {
        return INSTANCE;
    }

    public void setCampaignActionListener(CampaignActionListener listener) {
        this.listener = listener;
    }

    public CampaignActionListener getCampaignActionListener() {
        return listener;
    }
}
