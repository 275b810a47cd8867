// Stand-in for the hosted Parse backend of the app: run by start.sh once the server is
// up. Idempotent: creates the fields queries need and makes the stand-in's record classes
// master-key-only, sets the Parse Config keys the app reads where absent, and loads seed.json into
// each reference class that is still empty.
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const Parse = require('parse/node');

const port = Number(process.env.PARSE_PORT || 1337);
const origin = `http://127.0.0.1:${port}`;
Parse.initialize('jobinpro-local', undefined, process.env.PARSE_MASTER_KEY || 'jobinpro-master-key');
Parse.serverURL = `${origin}/parse`;
const M = { useMasterKey: true };

// Classes only the master key may use: the stand-in's records of what it would have sent or kept
// at a third party.
const MASTER_ONLY = ['StandInOutbox', 'StandInPush', 'StandInConnectAccount', 'JobReport', 'CampainClick'];
// Fields the app and cloud/main.js filter on (name:Type, >Class for a pointer). PostgreSQL rejects a
// query constraint on a column that does not exist yet, so these are created up front.
const FIELDS = {
  _User: 'Phone:String Jober:Boolean Active:Boolean',
  _Installation: 'user:>_User',
  Jobs: 'State:String Type:String Location:GeoPoint CreatedBy:>_User JobType:String Level:Number nJober:Number TotalSlots:Number',
  Task: 'User:>_User Type:String',
  Jober: 'Jober:>_User StripeConnect:String',
  Notifications: 'FromUser:>_User ToUser:>_User Jobs:>Jobs Type:String Hidden:Boolean Read:Boolean Action:String Bid:>Bid Review:>Review UserSubscription:>UserSubscription',
  FixedInfo: 'Job:>Jobs',
  Transportation: 'Job:>Jobs',
  ChatConversations: 'Jober:>_User User:>_User Job:>Jobs',
  ChatMessage: 'sender:>_User recipient:>_User job:>Jobs read:Boolean text:String Thumbnail:File type:String',
  AgentChatConversation: 'User:>_User',
  AgentChatMessage: 'ChatConversation:>AgentChatConversation User:>_User Read:Boolean Text:String Image:File',
  Certification: 'User:>_User Type:String',
  Review: 'Jober:>_User',
  Saldo: 'Jober:>_User PaymentIntentStatus:String Read:Boolean Available:Boolean Transfered:Boolean Price:Number',
  PayCard: 'Jober:>_User Default:Boolean CardId:String',
  Payments: 'User:>_User Type:String',
  UserSubscription: 'Active:Boolean',
  PromoCodes: 'Active:Boolean Type:String',
  StandInConnectAccount: 'User:>_User',
};
const CONFIG_DEFAULTS = {
  serverInMaintenance: false,
  minVersionProAndroid: 148,
  // Users whose Terms date is before this must accept the terms again.
  termsUpdate: new Date('2024-01-01T00:00:00.000Z'),
  freeLeads: 3,
  standInBillingPaid: false,
};
const CONFIG_MASTER_ONLY = { standInBillingPaid: true };

async function schemas() {
  const existing = Object.fromEntries((await Parse.Schema.all()).map((c) => [c.className, c.fields]));
  for (const className of new Set([...Object.keys(FIELDS), ...MASTER_ONLY])) {
    const schema = new Parse.Schema(className);
    const have = existing[className] || {};
    let changed = !existing[className];
    for (const [name, type] of (FIELDS[className] || '').split(' ').filter(Boolean).map((f) => f.split(':'))) {
      if (have[name]) continue;
      changed = true;
      if (type.startsWith('>')) schema.addPointer(name, type.slice(1));
      else schema.addField(name, type);
    }
    if (MASTER_ONLY.includes(className)) {
      const none = {};
      schema.setCLP({ find: none, count: none, get: none, create: none, update: none, delete: none, addField: none, protectedFields: {} });
      changed = true;
    }
    if (changed) await (existing[className] ? schema.update() : schema.save());
  }
}

async function configDefaults() {
  const config = await Parse.Config.get(M);
  const missing = Object.fromEntries(Object.entries(CONFIG_DEFAULTS).filter(([k]) => config.get(k) === undefined));
  if (Object.keys(missing).length) await Parse.Config.save(missing, CONFIG_MASTER_ONLY);
}

// A size x size PNG of a filled circle in the given #rrggbb colour.
function png(hex, size = 64) {
  const rgba = [1, 3, 5].map((i) => parseInt(hex.slice(i, i + 2), 16)).concat(255);
  const raw = Buffer.alloc((size * 4 + 1) * size);
  for (let y = 0; y < size; y++) {
    for (let x = 0; x < size; x++) {
      if ((x - size / 2 + 0.5) ** 2 + (y - size / 2 + 0.5) ** 2 <= (size / 2) ** 2) raw.set(rgba, y * (size * 4 + 1) + 1 + x * 4);
    }
  }
  const chunk = (type, data) => {
    const body = Buffer.concat([Buffer.from(type), data]);
    const out = Buffer.alloc(body.length + 8);
    out.writeUInt32BE(data.length, 0);
    body.copy(out, 4);
    out.writeUInt32BE(zlib.crc32(body), body.length + 4);
    return out;
  };
  const header = Buffer.alloc(13);
  header.writeUInt32BE(size, 0);
  header.writeUInt32BE(size, 4);
  header.set([8, 6, 0, 0, 0], 8);
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', header), chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}

async function value(v, ids, name) {
  if (v && typeof v === 'object' && !Array.isArray(v)) {
    if (v.$ref) return ids[v.$ref];
    if (v.$local) return origin + v.$local;
    if (v.$png) return new Parse.File(`${name}.png`, { base64: png(v.$png).toString('base64') }, 'image/png').save(M);
  }
  return v;
}

async function seed() {
  const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
  for (const [className, rows] of Object.entries(data)) {
    if (className.startsWith('_') || await new Parse.Query(className).first(M)) continue;
    const ids = {};
    for (const [i, row] of rows.entries()) {
      const obj = new Parse.Object(className);
      for (const [k, v] of Object.entries(row)) {
        if (k !== '$id') obj.set(k, await value(v, ids, `${className}-${row.$id || i}-${k}`));
      }
      // Reference data is readable by everyone and written only with the master key.
      const acl = new Parse.ACL();
      acl.setPublicReadAccess(true);
      obj.setACL(acl);
      await obj.save(null, M);
      if (row.$id) ids[row.$id] = obj;
    }
    console.log(`seeded ${rows.length} ${className}`);
  }
}

(async () => {
  await schemas();
  await configDefaults();
  await seed();
})().catch((e) => {
  console.error(e);
  process.exit(1);
});
