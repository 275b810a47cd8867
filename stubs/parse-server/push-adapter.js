// Stand-in for the hosted Parse backend's push delivery: nothing is sent to FCM/APNs. Each push is
// recorded by parse-server in _PushStatus (payload, query); this adapter adds one StandInPush row
// (master key only) per targeted installation, i.e. one matching the query and having a deviceToken.
const Parse = require('parse/node');

class RecordingPushAdapter {
  getValidPushTypes() {
    return ['android', 'ios'];
  }

  async send(data, installations, pushStatus) {
    const rows = installations.map((inst) => {
      const row = new Parse.Object('StandInPush', {
        installationId: inst.installationId, deviceType: inst.deviceType, deviceToken: inst.deviceToken,
        pushStatusId: pushStatus, payload: data.data,
      });
      if (inst.user) row.set('user', Parse.User.createWithoutData(inst.user.objectId));
      return row;
    });
    await Parse.Object.saveAll(rows, { useMasterKey: true });
    return installations.map((inst) => ({
      transmitted: true,
      device: { deviceToken: inst.deviceToken, deviceType: inst.deviceType },
    }));
  }
}

module.exports = RecordingPushAdapter;
